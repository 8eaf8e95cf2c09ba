/*
 * Cancel button listener for the Operations pane: it deletes the selected operation through the
 * pane's event hub.
 */
package t3.eldanex.gui.panes;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CancelOperationListener extends SelectionAdapter {
    final OperationsPane pane;

    CancelOperationListener(OperationsPane pane) {
        this.pane = pane;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Does nothing when no operation is selected.
        pane.getSelectedOperation().ifPresent(operationDialog -> {
            pane.eventHub.delete(operationDialog);
        });
    }
}
