/*
 * Drops the selected users of the user tab it holds directly, for controls wired to the tab itself
 * instead of going through a context menu.
 */
package t3.eldanex.gui.access;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class DropSelectedUsersListener extends SelectionAdapter {
    final UserTabView userTab;

    DropSelectedUsersListener(UserTabView userTab) {
        this.userTab = userTab;
    }

    /**
     * Finishes any open edit before dropping the selected users.
     */
    @Override
    public void widgetSelected(SelectionEvent e) {
        userTab.finishEditing();
        userTab.dropSelected();
    }
}
