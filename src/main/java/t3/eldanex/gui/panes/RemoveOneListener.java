/*
 * Button listener that removes the selected finished operation from the pane's view, refreshes the
 * tree and then resets the pane's buttons.
 */
package t3.eldanex.gui.panes;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.tasks.ProgressTask;

/**
 * The Operations pane's "Remove one finished operation" button: takes the selected operation off
 * the list once it has finished; a running one stays. The per-task buttons are disabled after a
 * removal, since their target is gone.
 */
class RemoveOneListener extends SelectionAdapter {
	final OperationsPane pane;

	RemoveOneListener(OperationsPane pane) {
		this.pane = pane;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		pane.getSelectedOperation().map(ProgressTask::getTask).ifPresent(task -> {
			if (!task.isFinished()) {
				return;
			}
			pane.operationsView.remove(task);
			pane.operationsView.refreshTree();
			pane.cancelButton.setEnabled(false);
			pane.showLogButton.setEnabled(false);
			pane.revealButton.setEnabled(false);
			pane.removeOneButton.setEnabled(false);
			// Remove all stays enabled only while a finished task is left; removing the last
			// finished one turns it off.
			pane.removeAllButton.setEnabled(pane.operationsView.getTasks().stream().anyMatch(t -> t.isFinished()));
		});
	}
}
