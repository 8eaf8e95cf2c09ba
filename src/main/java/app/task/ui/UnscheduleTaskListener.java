package app.task.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * "Unschedule" in the tasks tree: removes the schedule of the selected tasks.
 */
class UnscheduleTaskListener extends SelectionAdapter {

	final TaskContextMenu menu;

	UnscheduleTaskListener(TaskContextMenu menu) {
		super();
		this.menu = menu;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		menu.owner.unscheduleTasks();
	}
}
