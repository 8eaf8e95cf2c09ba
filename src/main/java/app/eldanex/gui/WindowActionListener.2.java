package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Selection listener that delegates to the application window's window action.
 */
class WindowActionListener extends SelectionAdapter {
    final ConnectionSelection owner;

    WindowActionListener(ConnectionSelection connectionSelection) {
        this.owner = connectionSelection;
    }

    @Override // org.eclipse.swt.events.SelectionAdapter, org.eclipse.swt.events.SelectionListener
    public void widgetSelected(SelectionEvent selectionEvent) {
        // The event is ignored; the window decides what performWindowAction does.
        this.owner.appWindow.performWindowAction();
    }
}
