package app.task.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * "Rename" in the tasks tree: renames the selected task or folder.
 */
class RenameTaskListener extends SelectionAdapter {

	final TaskContextMenu menu;

	RenameTaskListener(TaskContextMenu menu) {
		super();
		this.menu = menu;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		menu.owner.renameTask();
	}
}
