/*
 * Selection listener that calls editIndex on the AppWindow of the owning ConnectionSelection; the
 * event itself is not read.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ConnectionPaneListener extends SelectionAdapter {
    final ConnectionSelection owner;

    ConnectionPaneListener(ConnectionSelection owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent selectionEvent) {
        this.owner.appWindow.editIndex();
    }
}
