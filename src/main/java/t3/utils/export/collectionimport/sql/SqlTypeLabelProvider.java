package t3.utils.export.collectionimport.sql;

import org.eclipse.jface.viewers.ColumnLabelProvider;

/**
 * "SQL type": the column's type as the database names it.
 */
class SqlTypeLabelProvider extends ColumnLabelProvider {

    @Override
    public String getText(Object element) {
        String type = ((SourceField) element).getSqlType();
        return type == null ? "" : type;
    }
}
