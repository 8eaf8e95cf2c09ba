package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ClearViewListener extends SelectionAdapter {

    final ConnectionSelection view;

    ClearViewListener(ConnectionSelection k) {
        super();
        view = k;
    }

    @Override
    public void widgetSelected(final SelectionEvent se) {
        // "Edit View": opens the selected view in the editor.
        view.editView();
    }
}
