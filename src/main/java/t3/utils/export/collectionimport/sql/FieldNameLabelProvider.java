/*
 * Shows each SourceField's target field name, or empty text when none is set; the tooltip is the
 * same fixed hint for every row.
 */
package t3.utils.export.collectionimport.sql;

import org.eclipse.jface.viewers.ColumnLabelProvider;

/**
 * "Field name": the document field the column is written to (editable).
 */
class FieldNameLabelProvider extends ColumnLabelProvider {

    final SqlImportTab tab;

    FieldNameLabelProvider(SqlImportTab tab) {
        this.tab = tab;
    }

    @Override
    public String getText(Object element) {
        String name = ((SourceField) element).getFieldName();
        return name == null ? "" : name;
    }

    @Override
    public String getToolTipText(Object element) {
        return "Click to rename the field; a dotted name (a.b) creates an embedded document";
    }
}
