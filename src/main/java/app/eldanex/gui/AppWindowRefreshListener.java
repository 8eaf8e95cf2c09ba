package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class AppWindowRefreshListener extends SelectionAdapter {

    final ConnectionSelection view;

    AppWindowRefreshListener(final ConnectionSelection selection) {
        super();
        view = selection;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        // Refreshes the whole app window through the selection's appWindow, not just a single
        // view.
        view.appWindow.refreshWindow();
    }
}
