/*
 * Handles the Remove all toolbar button by calling clear on the pane's operations view.
 */
package t3.eldanex.gui.panes;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ClearOperationsListener extends SelectionAdapter {
    final OperationsPane pane;

    ClearOperationsListener(OperationsPane pane) {
        this.pane = pane;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        this.pane.operationsView.clear();
    }
}
