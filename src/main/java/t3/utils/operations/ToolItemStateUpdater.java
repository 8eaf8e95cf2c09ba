/*
 * Sets the enabled state of four toolbar buttons each time the Operations tree's selection
 * changes, judging from the task behind the selected row. An empty selection, or a row that
 * carries no task, disables all four buttons.
 */
package t3.utils.operations;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.widgets.ToolItem;

import app.eldanex.gui.AppWindow;
import t3.utils.swt.SwtUtils;
import t3.utils.tasks.ProgressTask;

/**
 * Enables the Operations tab's per-task buttons for the selected task: Cancel while it can still
 * be cancelled, Show status log for any task, Reveal when it wrote a file, Remove once finished.
 */
class ToolItemStateUpdater implements ISelectionChangedListener {
	final OperationsTab tab;
	final ToolItem revealItem;
	final ToolItem statusItem;
	final ToolItem cancelItem;
	final ToolItem removeItem;
	final AppWindow appWindow;

	ToolItemStateUpdater(OperationsTab tab, ToolItem revealItem, ToolItem statusItem, ToolItem cancelItem, ToolItem removeItem, AppWindow appWindow) {
		this.tab = tab;
		this.revealItem = revealItem;
		this.statusItem = statusItem;
		this.cancelItem = cancelItem;
		this.removeItem = removeItem;
		this.appWindow = appWindow;
	}

	@Override
	public void selectionChanged(SelectionChangedEvent event) {
		// Events can still arrive while the tab is being torn down, and touching a disposed item
		// would throw.
		if (SwtUtils.isAnyDisposed(revealItem, statusItem, cancelItem, removeItem)) {
			return;
		}
		Object first = event.getStructuredSelection().getFirstElement();
		// Description lines and child steps map to their task, so the buttons follow any row
		// beneath that task.
		ProgressTask task = first instanceof t3.utils.tasks.TreeNode ? ((t3.utils.tasks.TreeNode) first).getTask() : null;
		cancelItem.setEnabled(task != null && !task.isFinished() && task.isCancellable());
		statusItem.setEnabled(task != null);
		revealItem.setEnabled(task != null && task.getOutputFile() != null);
		// Remove needs a finished top-level task, matching the context menu, because only such
		// tasks are in the queue's list.
		removeItem.setEnabled(task != null && task.isFinished() && task.getParent() == null);
	}
}
