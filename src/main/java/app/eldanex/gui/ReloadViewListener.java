package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Tree menu "Remove Note": removes the note of the selected node.
 */
class ReloadViewListener extends SelectionAdapter {

    final ConnectionSelection view;

    ReloadViewListener(ConnectionSelection k) {
        super();
        view = k;
    }

    @Override
    public void widgetSelected(final SelectionEvent se) {
        view.clearNote();
    }
}
