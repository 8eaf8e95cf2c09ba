package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Tree menu "Add / Edit Stored Functions": opens the stored functions of the selected database.
 */
class SecondaryActionListener extends SelectionAdapter {
    final ConnectionSelection owner;

    SecondaryActionListener(ConnectionSelection connectionSelection) {
        this.owner = connectionSelection;
    }

    @Override // org.eclipse.swt.events.SelectionAdapter, org.eclipse.swt.events.SelectionListener
    public void widgetSelected(SelectionEvent selectionEvent) {
        this.owner.appWindow.manageFunctions();
    }
}
