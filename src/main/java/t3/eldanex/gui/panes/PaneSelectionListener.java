package t3.eldanex.gui.panes;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.core.connections.tree.ConnectionNode;

class PaneSelectionListener extends SelectionAdapter {
    final SidebarHost host;

    PaneSelectionListener(SidebarHost host) {
        this.host = host;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Re-selecting the current node refreshes whatever depends on the tree selection. Nothing
        // happens until the tree exists.
        if (this.host.tree != null) {
            ConnectionNode selectedNode = this.host.tree.getSelectedNode();
            this.host.tree.select(selectedNode);
        }
    }
}
