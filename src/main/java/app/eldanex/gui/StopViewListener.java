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
        // "Remove Alias": removes the alias of the selected node.
        view.clearAlias();
    }
}
