/*
 * Passes the Edit click to the user tab of the owning menu, which acts on its current selection.
 */
package t3.eldanex.gui.access;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Edit action of the user context menu; edits the selected user.
 */
class EditUserListener extends SelectionAdapter {
	final UserContextMenu userMenu;

	EditUserListener(UserContextMenu userMenu) {
		this.userMenu = userMenu;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		this.userMenu.userTab.editSelected();
	}
}
