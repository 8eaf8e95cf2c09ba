/*
 * On every widget selection event, clears the docs table view state and then refreshes the view's
 * table.
 */
package app.utils.docsview.tableview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.docsview.DocsTableViewState;

class TableViewSelectionListener extends SelectionAdapter {
    final TableView tableView;
    final DocsTableViewState state;

    TableViewSelectionListener(TableView tableView, DocsTableViewState state) {
        this.tableView = tableView;
        this.state = state;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // The reset comes before the refresh so that the redrawn table reflects the cleared state.
        state.reset();
        tableView.table.refresh();
    }
}
