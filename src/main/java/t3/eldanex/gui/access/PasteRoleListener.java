/*
 * Hands the menu's Paste click to the table view reached through the context menu; the event
 * details are not used.
 */
package t3.eldanex.gui.access;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Paste action of the roles context menu; creates the copied roles in this database.
 */
class PasteRoleListener extends SelectionAdapter {
	final TableViewContextMenu contextMenu;

	PasteRoleListener(TableViewContextMenu contextMenu) {
		this.contextMenu = contextMenu;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		this.contextMenu.tableView.pasteRoles();
	}
}
