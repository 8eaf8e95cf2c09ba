/*
 * Renders the type column's text from the row's TargetType label, showing an empty cell when the
 * field has no type yet.
 */
package t3.utils.export.collectionimport.sql;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import t3.utils.export.model.TargetType;

/**
 * "Mongo type": the BSON type the column is written as (editable).
 */
class MongoTypeLabelProvider extends ColumnLabelProvider {

    @Override
    public String getText(Object element) {
        TargetType type = ((SourceField) element).getTargetType();
        return type == null ? "" : type.getLabel();
    }
}
