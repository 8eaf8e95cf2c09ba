package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Tree menu "Paste ...": pastes the tree clipboard into the selected node.
 */
class CommandSelectionListener extends SelectionAdapter {
    final ConnectionSelection owner;

    CommandSelectionListener(ConnectionSelection connectionSelection) {
        this.owner = connectionSelection;
    }

    @Override // org.eclipse.swt.events.SelectionAdapter, org.eclipse.swt.events.SelectionListener
    public void widgetSelected(SelectionEvent selectionEvent) {
        this.owner.pasteItems();
    }
}
