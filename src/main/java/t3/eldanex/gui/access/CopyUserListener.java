/*
 * Reaches the user tab through the menu it was built with and hands the Copy click to it; the
 * event itself is ignored.
 */
package t3.eldanex.gui.access;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Copy action of the user context menu; copies the selected users for pasting.
 */
class CopyUserListener extends SelectionAdapter {
	final UserContextMenu userMenu;

	CopyUserListener(UserContextMenu userMenu) {
		this.userMenu = userMenu;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		this.userMenu.userTab.copySelected();
	}
}
