/*
 * Selection handler that, on every selection, asks the application window reachable through the
 * ConnectionSelection it was built with to open the schema explorer.
 */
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
        // "Analyze Schema...": opens schema analysis for the tree selection.
        view.appWindow.openSchemaExplorer();
    }
}
