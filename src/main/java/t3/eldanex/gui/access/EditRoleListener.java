/*
 * Hands the menu's Edit click to the table view reached through the context menu; whether the role
 * can be edited or only shown is decided there.
 */
package t3.eldanex.gui.access;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Edit action of the roles context menu; edits or shows the selected role.
 */
class EditRoleListener extends SelectionAdapter {
	final TableViewContextMenu contextMenu;

	EditRoleListener(TableViewContextMenu contextMenu) {
		this.contextMenu = contextMenu;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		this.contextMenu.tableView.editSelected();
	}
}
