package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Passes selection on to AppWindow's app-window handler.
 */
class AppWindowSelectListener extends SelectionAdapter {

    final ConnectionSelection owner;

    AppWindowSelectListener(ConnectionSelection owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(final SelectionEvent e) {

        owner.appWindow.onAppWindowSelected();
    }
}
