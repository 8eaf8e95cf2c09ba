/*
 * Selection handler that forwards each selection to refreshSelection on the ConnectionSelection it
 * was built with. The event itself is not read.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RefreshSelectionListener extends SelectionAdapter {
    final ConnectionSelection appWindowOwner;

    RefreshSelectionListener(ConnectionSelection appWindowOwner) {
        this.appWindowOwner = appWindowOwner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        appWindowOwner.refreshSelection();
    }
}
