/*
 * Menu listener that calls createFolder on the context menu's owner; placement relative to the
 * selection is handled there.
 */
package app.task.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * "New folder" in the tasks tree: adds a folder next to the selected task (or inside the selected folder).
 */
class NewFolderListener extends SelectionAdapter {

	final TaskContextMenu menu;

	NewFolderListener(TaskContextMenu menu) {
		super();
		this.menu = menu;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		menu.owner.createFolder();
	}
}
