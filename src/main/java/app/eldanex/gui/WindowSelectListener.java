package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Passes selection on to AppWindow's window handler.
 */
class WindowSelectListener extends SelectionAdapter {

    final ConnectionSelection owner;

    WindowSelectListener(ConnectionSelection owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(final SelectionEvent e) {

        owner.appWindow.onWindowSelected();
    }
}
