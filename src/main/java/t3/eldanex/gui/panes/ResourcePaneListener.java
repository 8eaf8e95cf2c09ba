/*
 * When selected, opens the new shared folder flow through NewSharedFolderOpener, passing "Resource
 * pane" as its argument.
 */
package t3.eldanex.gui.panes;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.core.connections.actions.NewSharedFolderOpener;

class ResourcePaneListener extends SelectionAdapter {
    final SidebarHost host;

    ResourcePaneListener(SidebarHost host) {
        this.host = host;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        new NewSharedFolderOpener().open("Resource pane");
    }
}
