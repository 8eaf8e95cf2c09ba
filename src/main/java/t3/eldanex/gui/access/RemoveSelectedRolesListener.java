/*
 * Selection handler bound directly to a table view that removes its selected roles the way the
 * toolbar's Remove action does, with the view's own checks and confirmation.
 */
package t3.eldanex.gui.access;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RemoveSelectedRolesListener extends SelectionAdapter {
    final TableView tableView;

    RemoveSelectedRolesListener(TableView tableView) {
        this.tableView = tableView;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Any in-progress edit is finished before the selected rows are removed.
        tableView.finishEditing();
        tableView.removeSelected();
    }
}
