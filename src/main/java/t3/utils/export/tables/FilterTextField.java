/*
 * Search field of the table filter panel that turns a traversal key into "accept the suggestion".
 * When a suggestion is selected, the key clears the selection, refreshes the tree and moves focus
 * into the tree.
 */
package t3.utils.export.tables;

import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.widgets.Composite;

import t3.utils.gui.SearchField;

class FilterTextField extends SearchField {
    final SqlTablesFilterPanel owner;

    FilterTextField(SqlTablesFilterPanel owner, Composite parent, String message, int style) {
        super(parent, message, style);
        this.owner = owner;
    }

    @Override
    public void keyTraversed(TraverseEvent e) {
        if (this.selectedItem().isPresent()) {
            this.clearSelection();
            this.owner.refreshTree();
            // Setting doit to false cancels the normal focus traversal, so the explicit setFocus
            // below decides where focus goes. With nothing selected, traversal proceeds as usual.
            e.doit = false;
            this.owner.treeViewer.setFocus();
        }

    }
}
