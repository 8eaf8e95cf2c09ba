/*
 * Selection handler that calls connect on its ConnectionTreePanel each time the widget is
 * selected.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ConnectListener extends SelectionAdapter {
    final ConnectionTreePanel connector;

    ConnectListener(ConnectionTreePanel connector) {
        this.connector = connector;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        connector.connect();
    }
}
