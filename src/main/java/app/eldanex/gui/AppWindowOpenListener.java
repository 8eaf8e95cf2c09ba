package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Opens the app window when the item is selected.
 */
class AppWindowOpenListener extends SelectionAdapter {

    final ShellMenuBuilder owner;

    AppWindowOpenListener(final ShellMenuBuilder menuBuilder) {
        super();
        owner = menuBuilder;
    }

    @Override
    public void widgetSelected(final SelectionEvent se) {
        // "Server Status Charts" (single server): charts of the current connection's server.
        owner.appWindow.showServerStatusCharts(owner.connection, null);
    }
}
