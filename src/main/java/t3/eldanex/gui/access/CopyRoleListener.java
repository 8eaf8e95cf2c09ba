/*
 * Forwards the menu's Copy click to the table view of the context menu it was built with; the
 * listener keeps no state of its own.
 */
package t3.eldanex.gui.access;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Copy action of the roles context menu; copies the selected roles for pasting.
 */
class CopyRoleListener extends SelectionAdapter {
	final TableViewContextMenu contextMenu;

	CopyRoleListener(TableViewContextMenu contextMenu) {
		this.contextMenu = contextMenu;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		this.contextMenu.tableView.copySelected();
	}
}
