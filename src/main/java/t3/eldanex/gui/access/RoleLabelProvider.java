package t3.eldanex.gui.access;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import t3.utils.data.model.RoleEntry;

class RoleLabelProvider extends ColumnLabelProvider {
    final RolePicker picker;

    RoleLabelProvider(RolePicker picker) {
        this.picker = picker;
    }

    /**
     * Shows the description, not the name; nulls, non-RoleEntry elements and null descriptions
     * render as empty text.
     */
    @Override
    public String getText(Object element) {
        if (element != null && element instanceof RoleEntry) {
            RoleEntry item = (RoleEntry) element;
            String name = item.getDescription();
            return name == null ? "" : name;
        }
        return "";
    }
}
