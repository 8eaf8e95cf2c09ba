package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ShowAboutListener extends SelectionAdapter {
    final ConnectionSelection selection;

    ShowAboutListener(ConnectionSelection selection) {
        this.selection = selection;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        // "Refresh Selected Item": reloads the selected node from the server.
        selection.refreshSelectedNode();
    }
}
