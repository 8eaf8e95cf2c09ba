/*
 * Reacts to a selection by asking the documents view to copy its documents as CSV, always passing
 * false.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class PanelSelectionListener extends SelectionAdapter {

    final AbstractDocumentsView view;

    PanelSelectionListener(AbstractDocumentsView view) {
        this.view = view;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        view.copyDocumentsAsCsv(false);
    }

}
