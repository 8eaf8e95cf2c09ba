/*
 * Selection listener that, on each selection, passes the AuthMethod given at construction (held as
 * tabFolder) to the owner's appWindow through onConnectionSelected.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.connman.model.AuthMethod;

class ConnectionSelectListener extends SelectionAdapter {

    final AuthMethod tabFolder;
    final ConnectionSelection owner;

    ConnectionSelectListener(ConnectionSelection owner, AuthMethod tabFolder) {
        this.owner = owner;
        this.tabFolder = tabFolder;
    }

    @Override
    public void widgetSelected(final SelectionEvent e) {

        owner.appWindow.onConnectionSelected(tabFolder);
    }
}
