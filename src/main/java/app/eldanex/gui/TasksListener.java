/*
 * Menu listener that calls the owner's app window openTasks on every selection and ignores the
 * event's details.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The File menu's "Open Tasks": opens the tasks tab.
 */
class TasksListener extends SelectionAdapter {

	final ShellMenuBuilder owner;

	TasksListener(ShellMenuBuilder owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		owner.appWindow.openTasks();
	}
}
