/*
 * Selection adapter that, whenever its widget is selected, calls pasteItems on the
 * ConnectionSelection it was given.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ToolBarActionSelection extends SelectionAdapter {
    final ConnectionSelection owner;

    ToolBarActionSelection     (ConnectionSelection owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent selectionEvent) {
        this.owner.pasteItems();
    }
}
