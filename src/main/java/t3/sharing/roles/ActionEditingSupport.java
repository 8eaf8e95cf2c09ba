package t3.sharing.roles;

import java.util.function.Consumer;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.EditingSupport;

/**
 * Click-action column: starting an edit on a SharedEntry runs onSelect and refreshes rows instead
 * of opening an editor.
 */
class ActionEditingSupport extends EditingSupport {

    final ShareAccessTable owner;
    final Consumer onSelect;

    ActionEditingSupport(ShareAccessTable owner, ColumnViewer viewer, Consumer onSelect) {
        super(viewer);
        this.owner = owner;
        this.onSelect = onSelect;
    }

    @Override
    protected boolean canEdit(Object element) {
        return element instanceof SharedEntry;
    }

    @Override
    protected CellEditor getCellEditor(Object element) {
        // Returning null means no editor opens, so the action fires on every edit attempt.
        if(element instanceof SharedEntry bn) {
            onSelect.accept(bn.getItem());
            owner.refreshRows();
        }
        return null;
    }

    @Override
    protected Object getValue(Object element) {
        return null;
    }

    @Override
    protected void setValue(Object element, Object value) {
        //Shouldn't be called - column has no editor
    }
}
