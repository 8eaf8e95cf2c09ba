/*
 * Passes a click on the Schedule tool item to schedule() on the owning tool bar's task, which does
 * the saving and opens the tasks tab.
 */
package app.task.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The "Schedule" tool item: saves the task, then lets the user schedule it.
 */
class ScheduleListener extends SelectionAdapter {

	final TaskToolBar owner;

	ScheduleListener(TaskToolBar owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.task.schedule();
	}
}
