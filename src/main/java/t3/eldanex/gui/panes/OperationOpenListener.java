/*
 * Selection changes and open events both end in updateButtons, which reads the selected task's
 * state; open also shows the task in the view. The listener registers itself in its constructor,
 * so the pane must have built its operations view first. An absent or disposed view leaves it
 * attached to nothing.
 */
package t3.eldanex.gui.panes;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.OpenEvent;
import org.eclipse.jface.viewers.IOpenListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;

import t3.utils.swt.SwtUtils;
import t3.utils.tasks.ProgressTask;

/**
 * Enables the Operations pane's per-task buttons for the selected operation (Cancel while it can
 * still be cancelled, Show status log for any, Reveal when it has something to reveal, Remove once
 * it has finished) and opens an operation on double click or Enter. It follows the selection of
 * the pane's operations view from the moment it is made.
 */
class OperationOpenListener implements IOpenListener, ISelectionChangedListener {
	final OperationsPane pane;

	OperationOpenListener(OperationsPane pane) {
		this.pane = pane;
		if (pane.operationsView != null && !pane.operationsView.isDisposed()) {
			pane.operationsView.addSelectionChangedListener(this);
		}
	}

	@Override
	public void open(OpenEvent event) {
		pane.getSelectedOperation().ifPresent(task -> {
			updateButtons(task);
			pane.operationsView.open(task);
		});
	}

	@Override
	public void selectionChanged(SelectionChangedEvent event) {
		pane.getSelectedOperation().ifPresent(this::updateButtons);
	}

	private void updateButtons(ProgressTask task) {
		// Leaves every button as it is if any one of them is already disposed.
		if (SwtUtils.isAnyDisposed(pane.cancelButton, pane.showLogButton, pane.revealButton, pane.removeOneButton)) {
			return;
		}
		// A finished task, or one that cannot be cancelled, leaves Cancel disabled.
		pane.cancelButton.setEnabled(!task.isFinished() && task.isCancellable());
		pane.showLogButton.setEnabled(true);
		pane.revealButton.setEnabled(task.getAction() != null);
		// Only finished top-level tasks can be removed one at a time; for example, a finished task
		// that has a parent keeps Remove disabled.
		pane.removeOneButton.setEnabled(task.isFinished() && task.getParent() == null);
	}
}
