/*
 * Captures a SourceField's column, SQL type, JDBC type, field name, target type and inclusion flag
 * as a FieldMapping tied to a tab.
 */
package t3.utils.export.collectionimport.sql;

import t3.utils.export.model.FieldMapping;

/**
 * The mapping of a selected field as the import unit keeps it: a snapshot of the field's column,
 * name and type, taken for the given tab.
 */
final class SelectedField extends FieldMapping {

    final SqlImportTab tab;

    SelectedField(SqlImportTab tab, SourceField field) {
        // Values are read once here, so later edits to the SourceField row do not reach this
        // snapshot.
        super(field.getColumnName(), field.getSqlType(), field.getJdbcType(), field.getFieldName(),
                field.getTargetType(), field.isIncluded());
        this.tab = tab;
    }
}
