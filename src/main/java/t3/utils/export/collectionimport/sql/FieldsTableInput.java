/*
 * Wraps the SourceField rows of the SQL fields table, built in one of three ways: from the schema
 * alone, from the schema merged with saved mappings, or from the saved mappings alone. The list is
 * fixed at construction and handed out only as a read-only view.
 */
package t3.utils.export.collectionimport.sql;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import t3.sqlnosql.schema.TableSchema;
import t3.utils.export.model.FieldMapping;

/**
 * The input of the fields table: the fields of the source table in column order.
 */
final class FieldsTableInput {

    private final List<SourceField> fields;

    private FieldsTableInput(List<SourceField> fields) {
        this.fields = fields;
    }

    /** Every column of the table, imported under its own name. */
    static FieldsTableInput of(TableSchema schema) {
        List<SourceField> fields = new ArrayList<>();
        for (TableSchema.Column column : schema.getColumns()) {
            fields.add(new ColumnField(column));
        }
        return new FieldsTableInput(fields);
    }

    /**
     * The columns of the table with the saved mappings applied. The mappings hold the selected
     * columns only, so a column without one is shown unchecked.
     */
    static FieldsTableInput ofFiltered(TableSchema schema, List<FieldMapping> filter) {
        List<SourceField> fields = new ArrayList<>();
        for (TableSchema.Column column : schema.getColumns()) {
            FieldMapping saved = null;
            // Linear search for each column: with duplicate mappings for one column the first one
            // wins, and mappings whose column is not in the schema are dropped.
            for (FieldMapping mapping : filter) {
                if (column.getName().equals(mapping.getColumnName())) {
                    saved = mapping;
                    break;
                }
            }
            // With columns id, name and email and one mapping for name, name keeps its saved field
            // name, type and included flag, while id and email get their natural defaults but
            // start unchecked.
            ColumnField field = saved == null ? new ColumnField(column) : new ColumnField(saved);
            if (saved == null) {
                field.setIncluded(false);
            }
            fields.add(field);
        }
        return new FieldsTableInput(fields);
    }

    /** The saved mappings alone, shown until the table's schema is read. */
    static FieldsTableInput ofMappings(List<FieldMapping> mappings) {
        List<SourceField> fields = new ArrayList<>();
        for (FieldMapping mapping : mappings) {
            // Here the mapping order decides the row order, not the column order.
            fields.add(new ColumnField(mapping));
        }
        return new FieldsTableInput(fields);
    }

    List<SourceField> getFields() {
        // The list is read-only, but the fields in it stay mutable, e.g. through setIncluded or
        // setFieldName.
        return Collections.unmodifiableList(fields);
    }
}
