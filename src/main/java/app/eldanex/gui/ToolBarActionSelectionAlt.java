/*
 * Selection adapter that, whenever its widget is selected, asks the ConnectionSelection it was
 * given to refresh its selected node.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ToolBarActionSelectionAlt extends SelectionAdapter {
    final ConnectionSelection owner;

    ToolBarActionSelectionAlt     (ConnectionSelection owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        this.owner.refreshSelectedNode();
    }
}
