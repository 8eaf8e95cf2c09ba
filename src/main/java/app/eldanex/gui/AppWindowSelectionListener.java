package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Opens the connection manager of the owner's app window whenever the attached widget is selected.
 */
class AppWindowSelectionListener extends SelectionAdapter {
    final ConnectionSelection appWindowOwner;

    AppWindowSelectionListener(ConnectionSelection name) {
        appWindowOwner = name;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        appWindowOwner.appWindow.openConnectionManager();
    }
}
