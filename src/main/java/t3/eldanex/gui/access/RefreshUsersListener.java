/*
 * Menu selection handler that asks the user tab of its context menu to list the users again; the
 * event itself is not read.
 */
package t3.eldanex.gui.access;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Refresh action of the user context menu; lists the users again.
 */
class RefreshUsersListener extends SelectionAdapter {
	final UserContextMenu userMenu;

	RefreshUsersListener(UserContextMenu userMenu) {
		this.userMenu = userMenu;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		this.userMenu.userTab.refresh();
	}
}
