/*
 * Menu listener behind Paste: a selection calls pasteUsers on the user tab held by the owning user
 * context menu.
 */
package t3.eldanex.gui.access;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class PasteUserListener extends SelectionAdapter {
    final UserContextMenu userMenu;

    PasteUserListener(UserContextMenu userMenu) {
        this.userMenu = userMenu;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        this.userMenu.userTab.pasteUsers();
    }
}
