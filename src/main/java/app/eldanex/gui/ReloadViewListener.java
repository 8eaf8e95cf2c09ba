package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Reloads the selection's view when the item is selected.
 */
class ReloadViewListener extends SelectionAdapter {

    final ConnectionSelection view;

    ReloadViewListener(ConnectionSelection k) {
        super();
        view = k;
    }

    @Override
    public void widgetSelected(final SelectionEvent se) {
        view.reloadView();
    }
}
