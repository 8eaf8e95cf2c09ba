package app.task.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * "Delete" in the tasks tree: deletes the selected tasks and folders (with what they hold), after the user confirms.
 */
class DeleteTaskListener extends SelectionAdapter {

	final TaskContextMenu menu;

	DeleteTaskListener(TaskContextMenu menu) {
		super();
		this.menu = menu;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		menu.owner.deleteTasks();
	}
}
