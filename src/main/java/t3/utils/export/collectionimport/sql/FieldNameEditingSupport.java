/*
 * Lets the field name cell be edited through one TextCellEditor shared by all rows. A new trimmed
 * name is written to the field, the row is redrawn, the tab's field selection is synchronised
 * again and the tab is marked unsaved. Blank or unchanged names skip all of that.
 */
package t3.utils.export.collectionimport.sql;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.widgets.Composite;

/**
 * Renames the field a column is written to. An empty name keeps the old one.
 */
class FieldNameEditingSupport extends EditingSupport {

    final SqlImportTab tab;
    private final CellEditor editor;

    FieldNameEditingSupport(SqlImportTab tab, ColumnViewer viewer) {
        super(viewer);
        this.tab = tab;
        this.editor = new TextCellEditor((Composite) viewer.getControl());
    }

    @Override
    protected CellEditor getCellEditor(Object element) {
        return editor;
    }

    @Override
    protected boolean canEdit(Object element) {
        return element instanceof SourceField;
    }

    @Override
    protected Object getValue(Object element) {
        String name = ((SourceField) element).getFieldName();
        // A null name opens the editor empty.
        return name == null ? "" : name;
    }

    @Override
    protected void setValue(Object element, Object value) {
        String name = value == null ? "" : value.toString().trim();
        SourceField field = (SourceField) element;
        // For example "  " trims to empty and is ignored, while " a.b " becomes "a.b" and is
        // applied unless the field is already named "a.b".
        if (name.isEmpty() || name.equals(field.getFieldName())) {
            return;
        }
        field.setFieldName(name);
        // Passing null properties makes the viewer refresh the whole row.
        getViewer().update(element, null);
        tab.syncFieldSelection();
        tab.markUnsaved();
    }
}
