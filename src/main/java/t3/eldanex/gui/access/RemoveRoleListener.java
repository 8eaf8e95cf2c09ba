/*
 * Menu selection handler that passes removal straight to the table view of its context menu; the
 * view itself checks what may be removed and asks first.
 */
package t3.eldanex.gui.access;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Remove action of the table context menu; removes the table view's selected rows.
 */
class RemoveRoleListener extends SelectionAdapter {
    final TableViewContextMenu contextMenu;

    RemoveRoleListener(TableViewContextMenu contextMenu) {
        this.contextMenu = contextMenu;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        contextMenu.tableView.removeSelected();
    }
}
