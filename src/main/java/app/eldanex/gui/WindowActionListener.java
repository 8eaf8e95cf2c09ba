package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Tree menu "Manage Roles": opens the roles tab of the application window.
 */
class WindowActionListener extends SelectionAdapter {
    final ConnectionSelection selection;

    WindowActionListener(ConnectionSelection selection) {
        this.selection = selection;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        // Passes the event straight to the application window.
        selection.appWindow.openRoles();
    }
}
