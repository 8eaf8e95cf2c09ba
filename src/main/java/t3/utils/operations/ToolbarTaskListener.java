/*
 * Listens to task events and updates the Operations toolbar, handing every widget change to
 * SwtUtils.runInUi because events may arrive on any thread. Adding a task or finishing one enables
 * Remove all, and a queue change disables the per-task buttons until a selection change enables
 * them again.
 */
package t3.utils.operations;

import org.eclipse.swt.widgets.ToolItem;

import t3.utils.swt.SwtUtils;
import t3.utils.tasks.ProgressTask;
import t3.utils.tasks.TaskListener;

/**
 * Keeps the Operations tab's buttons in step with the task events: a new task enables "Remove
 * all", a finished one too, and a change of the whole queue resets the per-task buttons (the
 * selection enables them again).
 */
class ToolbarTaskListener implements TaskListener {
	final OperationsTab tab;
	final ToolItem removeAllItem;
	final ToolItem removeItem;
	final ToolItem revealItem;
	final ToolItem statusItem;

	ToolbarTaskListener(OperationsTab tab, ToolItem removeAllItem, ToolItem removeItem, ToolItem revealItem, ToolItem statusItem) {
		this.tab = tab;
		this.removeAllItem = removeAllItem;
		this.removeItem = removeItem;
		this.revealItem = revealItem;
		this.statusItem = statusItem;
	}

	@Override
	public void onTaskAdded(ProgressTask task) {
		enableRemoveAll();
	}

	@Override
	public void onTaskUpdated(ProgressTask task) {
		// Only a finished task gives Remove all something to clear, so other updates leave the
		// button alone.
		if (task.isFinished()) {
			enableRemoveAll();
		}
	}

	@Override
	public void onTaskRemoved(ProgressTask task) {
	}

	@Override
	public void onQueueChanged() {
		// The items are checked inside the UI runnable, because they can be disposed between the
		// event and the moment the runnable executes.
		SwtUtils.runInUi(() -> {
			if (!SwtUtils.isAnyDisposed(removeItem, revealItem, statusItem)) {
				removeItem.setEnabled(false);
				revealItem.setEnabled(false);
				statusItem.setEnabled(false);
			}
		});
	}

	private void enableRemoveAll() {
		SwtUtils.runInUi(() -> {
			if (!SwtUtils.isDisposed(removeAllItem)) {
				removeAllItem.setEnabled(true);
			}
		});
	}
}
