package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class StopViewListener extends SelectionAdapter {

    final ConnectionSelection view;

    StopViewListener(final ConnectionSelection selection) {
        super();
        view = selection;
    }

    @Override
    public void widgetSelected(final SelectionEvent se) {
        // Stops the selection's view when the item is selected.
        view.stopView();
    }
}
