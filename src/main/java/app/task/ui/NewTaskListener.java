/*
 * Menu listener that calls createTask on the context menu's owner; choosing the kind and opening
 * the tab happen there.
 */
package app.task.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * "New Task" in the tasks tree: asks for the kind of task and opens a new tab of that kind.
 */
class NewTaskListener extends SelectionAdapter {

	final TaskContextMenu menu;

	NewTaskListener(TaskContextMenu menu) {
		super();
		this.menu = menu;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		menu.owner.createTask();
	}
}
