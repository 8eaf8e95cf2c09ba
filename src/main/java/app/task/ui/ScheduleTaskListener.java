/*
 * Passes a click on the tasks tree's Schedule menu item to scheduleTasks() on the menu's owner,
 * which asks for a schedule and saves it on the selected tasks.
 */
package app.task.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * "Schedule" in the tasks tree: sets when the selected tasks run.
 */
class ScheduleTaskListener extends SelectionAdapter {

	final TaskContextMenu menu;

	ScheduleTaskListener(TaskContextMenu menu) {
		super();
		this.menu = menu;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		menu.owner.scheduleTasks();
	}
}
