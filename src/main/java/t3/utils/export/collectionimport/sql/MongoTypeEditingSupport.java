/*
 * Supplies a read-only combo cell editor for the fields table's type column. The combo's entries
 * are the TargetType labels in declaration order, so a combo index and an enum ordinal are
 * interchangeable. A change writes the new type into the SourceField row, refreshes that row and
 * marks the tab unsaved.
 */
package t3.utils.export.collectionimport.sql;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import t3.utils.export.model.TargetType;

/**
 * Chooses the BSON type a column is written as.
 */
class MongoTypeEditingSupport extends EditingSupport {

    final SqlImportTab tab;
    private final ComboBoxCellEditor editor;

    MongoTypeEditingSupport(SqlImportTab tab, ColumnViewer viewer) {
        super(viewer);
        this.tab = tab;
        // Labels are built in values() order, so label i belongs to the constant with ordinal i;
        // getValue and setValue rely on this.
        TargetType[] types = TargetType.values();
        String[] labels = new String[types.length];
        for (int i = 0; i < types.length; i++) {
            labels[i] = types[i].getLabel();
        }
        this.editor = new ComboBoxCellEditor((Composite) viewer.getControl(), labels, SWT.READ_ONLY);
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
        TargetType type = ((SourceField) element).getTargetType();
        // A field without a type shows as index 0, the first TargetType constant.
        return type == null ? 0 : type.ordinal();
    }

    @Override
    protected void setValue(Object element, Object value) {
        // A value that is not an Integer becomes -1, and an out-of-range index is dropped, so
        // nothing changes.
        int index = value instanceof Integer ? (Integer) value : -1;
        if (index < 0 || index >= TargetType.values().length) {
            return;
        }
        SourceField field = (SourceField) element;
        TargetType type = TargetType.values()[index];
        // Choosing the current type returns here, so the tab is not marked unsaved.
        if (type == field.getTargetType()) {
            return;
        }
        field.setTargetType(type);
        // The row is refreshed before the tab resyncs its selection and is marked unsaved.
        getViewer().update(element, null);
        tab.syncFieldSelection();
        tab.markUnsaved();
    }
}
