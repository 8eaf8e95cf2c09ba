package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Selection listener that delegates to the application window's window action.
 */
class WindowActionListener extends SelectionAdapter {
    final ConnectionSelection selection;

    WindowActionListener(ConnectionSelection selection) {
        this.selection = selection;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        // Passes the event straight to the application window.
        selection.appWindow.performWindowAction();
    }
}
