/*
 * Handles the Operations tab's Cancel button by asking the window's selected task to cancel.
 */
package t3.utils.operations;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.eldanex.gui.AppWindow;
import t3.utils.tasks.ProgressTask;

/**
 * The Operations tab's "Cancel operation" button: cancels the selected task.
 */
class CancelTaskListener extends SelectionAdapter {
	final OperationsTab tab;
	final AppWindow appWindow;

	CancelTaskListener(OperationsTab tab, AppWindow appWindow) {
		this.tab = tab;
		this.appWindow = appWindow;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// getSelectedTask returns an Optional, so pressing Cancel with nothing selected does
		// nothing; the task is asked to cancel, not stopped here.
		appWindow.getSelectedTask().ifPresent(ProgressTask::requestCancel);
	}
}
