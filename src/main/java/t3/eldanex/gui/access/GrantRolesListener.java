/*
 * Menu listener behind Grant Roles: a selection calls grantRoles on the user tab held by the
 * owning user context menu.
 */
package t3.eldanex.gui.access;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class GrantRolesListener extends SelectionAdapter {
    final UserContextMenu userMenu;

    GrantRolesListener(UserContextMenu userMenu) {
        this.userMenu = userMenu;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        this.userMenu.userTab.grantRoles();
    }
}
