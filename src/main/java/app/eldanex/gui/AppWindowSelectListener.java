package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Tree menu "Open Direct Connection": connects directly to the selected node.
 */
class AppWindowSelectListener extends SelectionAdapter {

    final ConnectionSelection owner;

    AppWindowSelectListener(ConnectionSelection owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(final SelectionEvent e) {

        owner.connect();
    }
}
