/*
 * Wires the Invite button to the role page, so each click runs the page's inviteSelected.
 */
package folder.sharing;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class InviteButtonListener extends SelectionAdapter {
    final RolePage panel;

    InviteButtonListener(RolePage panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        panel.inviteSelected();
    }
}
