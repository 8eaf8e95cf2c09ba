/*
 * Ends any open edit of the tab first, then drops the selected users, in the same order as
 * DropSelectedUsersListener but reached through the context menu.
 */
package t3.eldanex.gui.access;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Drop action of the user context menu; drops the selected users.
 */
class DropUserListener extends SelectionAdapter {
	final UserContextMenu userMenu;

	DropUserListener(UserContextMenu userMenu) {
		this.userMenu = userMenu;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		this.userMenu.userTab.finishEditing();
		this.userMenu.userTab.dropSelected();
	}
}
