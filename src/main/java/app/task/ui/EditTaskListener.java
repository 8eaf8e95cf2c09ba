/*
 * Menu listener that calls loadTask on the context menu's owner; the selection is read there, not
 * here.
 */
package app.task.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * "Edit..." in the tasks tree: opens the selected task in its tab.
 */
class EditTaskListener extends SelectionAdapter {

	final TaskContextMenu menu;

	EditTaskListener(TaskContextMenu menu) {
		super();
		this.menu = menu;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		menu.owner.loadTask();
	}
}
