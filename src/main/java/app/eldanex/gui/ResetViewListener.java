/*
 * Selection handler that forwards every selection to resetView on the ConnectionSelection it was
 * built with.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ResetViewListener extends SelectionAdapter {

    final ConnectionSelection view;

    ResetViewListener(final ConnectionSelection k) {
        super();
        view = k;
    }

    @Override
    public void widgetSelected(final SelectionEvent event) {
        view.resetView();
    }
}
