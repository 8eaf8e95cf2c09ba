/*
 * When selected, asks the host's tree menu to show folder access for its selected folder. Nothing
 * happens while the host has no tree menu.
 */
package t3.eldanex.gui.panes;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.connections.tree.ConnectionNode;

class PaneSelectionListener extends SelectionAdapter {
    final SidebarHost host;

    PaneSelectionListener(SidebarHost host) {
        this.host = host;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        if (this.host.treeMenu != null) {
            ConnectionNode selectedNode = this.host.treeMenu.getSelectedFolder();
            this.host.treeMenu.showFolderAccess(selectedNode);
        }
    }
}
