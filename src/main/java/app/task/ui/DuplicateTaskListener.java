/*
 * Menu listener that reaches the tree through the context menu's owner and calls duplicateTasks
 * there; it holds no state of its own.
 */
package app.task.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * "Duplicate" in the tasks tree: saves a copy of each selected task.
 */
class DuplicateTaskListener extends SelectionAdapter {

	final TaskContextMenu menu;

	DuplicateTaskListener(TaskContextMenu menu) {
		super();
		this.menu = menu;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		menu.owner.duplicateTasks();
	}
}
