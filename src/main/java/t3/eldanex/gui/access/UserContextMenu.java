/*
 * Rebuilds the user tab's context menu on every show, taking most enablement from a flag map
 * supplied by the user tab. Copy and Paste labels choose their form from the selection size and
 * from the size of the static copiedUsers list. Every item gets a listener that reaches the user
 * tab through this menu.
 */
package t3.eldanex.gui.access;

import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import app.utils.DateFormatter;
import t3.utils.keys.ActionId;
import t3.utils.keys.ShortcutUtils;
import t3.utils.gui.ActionMenuItem;

/** The user tab context menu. */
class UserContextMenu extends MenuAdapter {
    final Menu menu;
    final UserTabView userTab;


    UserContextMenu(UserTabView userTab, Menu menu) {
        this.userTab = userTab;
        this.menu = menu;
    }

    @Override
    public void menuShown(MenuEvent e) {
        // Dispose existing menu items.
        for (MenuItem item : menu.getItems()) {
            item.dispose();
        }

        // Create a map of enablement flags.
        Map flags = this.userTab.getMenuFlags();

        ActionMenuItem edit = new ActionMenuItem(this.menu, SWT.NONE);
        edit.setText("Edit...");
        edit.setAccelerator(SWT.CR);
        // The map must hold a Boolean under allow_edit, allow_drop, copy_user, allow_grant and
        // allow_revoke; a missing key yields null, and unboxing it for setEnabled throws
        // NullPointerException, so the rest of the menu is not built.
        edit.setEnabled((Boolean) flags.get("allow_edit"));
        edit.addSelectionListener(new EditUserListener(this));

        ActionMenuItem drop = new ActionMenuItem(this.menu, SWT.NONE);
        drop.setText("Drop");
        ShortcutUtils.setMenuAccelerator(drop, ActionId.GENERAL_REMOVE_ITEM);
        drop.setEnabled((Boolean) flags.get("allow_drop"));
        drop.addSelectionListener(new DropUserListener(this));

        ActionMenuItem copy = new ActionMenuItem(this.menu, SWT.NONE);
        // The selection length decides the form: one selected user passes true, and two or more
        // pass false.
        copy.setText("Copy "
            + DateFormatter.pluralize("User",
            this.userTab.userTable.getSelection().length < 2));
        copy.setAccelerator(SWT.MOD1 + 'C');
        copy.setEnabled((Boolean) flags.get("copy_user"));
        copy.addSelectionListener(new CopyUserListener(this));

        ActionMenuItem paste = new ActionMenuItem(this.menu, SWT.NONE);
        paste.setText("Paste "
            + DateFormatter.pluralize("User", UserTabView.copiedUsers.size() < 2));
        paste.setAccelerator(SWT.MOD1 + 'V');
        // Paste does not use the flag map: it needs at least one user in the static copiedUsers
        // list, which all user tabs share, and a tab that is not read-only.
        paste.setEnabled(!UserTabView.copiedUsers.isEmpty() && !this.userTab.isReadOnly());
        paste.addSelectionListener(new PasteUserListener(this));

        ActionMenuItem grantRole = new ActionMenuItem(this.menu, SWT.NONE);
        grantRole.setText("Grant Roles...");
        grantRole.setEnabled((Boolean) flags.get("allow_grant"));
        grantRole.addSelectionListener(new GrantRolesListener(this));

        ActionMenuItem revokeRole = new ActionMenuItem(this.menu, SWT.NONE);
        revokeRole.setText("Revoke Role");
        revokeRole.setEnabled((Boolean) flags.get("allow_revoke"));
        ShortcutUtils.setMenuAccelerator(revokeRole, ActionId.GENERAL_REMOVE_ITEM);
        revokeRole.addSelectionListener(new RevokeRoleListener(this));

        ActionMenuItem refresh = new ActionMenuItem(this.menu, SWT.NONE);
        refresh.setText("Refresh");
        refresh.addSelectionListener(new RefreshUsersListener(this));
    }
}
