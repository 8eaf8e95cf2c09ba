/*
 * Passes each column header selection to a HeaderClickHandler.
 */
package t3.utils.tablecolumns;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.TableColumn;

class ColumnSelectionListener extends SelectionAdapter {
    final HeaderClickHandler handler;

    ColumnSelectionListener(HeaderClickHandler handler) {
        this.handler = handler;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        // The event source is cast to TableColumn, so any other widget type throws
        // ClassCastException.
        handler.onHeaderClicked((TableColumn)event.widget);
    }
}
