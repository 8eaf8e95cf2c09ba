package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Tree menu "Add Index...": adds an index to the selected collection.
 */
class AppWindowSelectionListener extends SelectionAdapter {
    final ConnectionSelection appWindowOwner;

    AppWindowSelectionListener(ConnectionSelection name) {
        appWindowOwner = name;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        appWindowOwner.appWindow.addIndex();
    }
}
