/*
 * Tool listener that calls the tab's save with true, the save-as path; the plain save listeners
 * pass false.
 */
package app.task.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * "Save task as": saves the tab's settings as a new task under a name the user gives.
 */
class SaveTaskAsListener extends SelectionAdapter {

	final TaskToolBar owner;

	SaveTaskAsListener(TaskToolBar owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.task.save(true);
	}
}
