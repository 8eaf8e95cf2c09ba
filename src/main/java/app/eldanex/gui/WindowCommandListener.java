package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Selection listener that delegates to the application window's window command.
 */
class WindowCommandListener extends SelectionAdapter {
    final ConnectionSelection owner;

    WindowCommandListener(ConnectionSelection connectionSelection) {
        this.owner = connectionSelection;
    }

    @Override // org.eclipse.swt.events.SelectionAdapter, org.eclipse.swt.events.SelectionListener
    public void widgetSelected(SelectionEvent selectionEvent) {
        // The click is forwarded without using the event; the window decides what the command
        // does.
        this.owner.appWindow.performWindowCommand();
    }
}
