/*
 * Shows the source column name as both the cell text and the tooltip; the element must be a
 * SourceField or the cast throws ClassCastException.
 */
package t3.utils.export.collectionimport.sql;

import org.eclipse.jface.viewers.ColumnLabelProvider;

/**
 * "Column name": the SQL column.
 */
class ColumnNameLabelProvider extends ColumnLabelProvider {

    @Override
    public String getText(Object element) {
        return ((SourceField) element).getColumnName();
    }

    @Override
    public String getToolTipText(Object element) {
        return ((SourceField) element).getColumnName();
    }
}
