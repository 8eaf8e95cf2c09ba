/*
 * A SourceField built either from a live schema column, taking its name, SQL and JDBC types and a
 * target type derived from the JDBC type, or from a saved FieldMapping, copying all of those
 * values. Only the included flag can be changed afterwards in this class. It is always checkable,
 * and selectable only while it is included.
 */
package t3.utils.export.collectionimport.sql;

import t3.sqlnosql.schema.TableSchema;
import t3.utils.export.model.FieldMapping;
import t3.utils.export.model.TargetType;

/**
 * A column of the source table shown in the fields table.
 */
final class ColumnField extends SourceField {

    /** A column imported under its own name with its natural type. */
    ColumnField(TableSchema.Column column) {
        this.columnName = column.getName();
        this.sqlType = column.getTypeName();
        this.jdbcType = column.getJdbcType();
        this.fieldName = column.getName();
        this.targetType = TargetType.forJdbcType(column.getJdbcType());
        // A fresh column starts included and keeps its own name as the field name.
        this.included = true;
    }

    /** A column as a saved mapping describes it. */
    ColumnField(FieldMapping mapping) {
        this.columnName = mapping.getColumnName();
        this.sqlType = mapping.getSqlType();
        this.jdbcType = mapping.getJdbcType();
        this.fieldName = mapping.getFieldName();
        this.targetType = mapping.getTargetType();
        this.included = mapping.isIncluded();
    }

    void setIncluded(boolean included) {
        this.included = included;
    }

    @Override
    boolean isSelectable() {
        // Excluded columns cannot be selected in the table.
        return included;
    }

    @Override
    boolean isCheckable() {
        return true;
    }
}
