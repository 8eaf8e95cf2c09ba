package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Passes menu selection on to the owner's AppWindow.
 */
class OwnerMenuSelectListener extends SelectionAdapter {

    final ConnectionSelection owner;

    OwnerMenuSelectListener(ConnectionSelection owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(final SelectionEvent e) {
        owner.appWindow.onOwnerMenuSelected();
    }
}
