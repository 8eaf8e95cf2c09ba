/*
 * A static-only helper with a private constructor. It turns a list of saved field mappings into
 * the fields table input by delegating to FieldsTableInput.ofMappings.
 */
package t3.utils.export.collectionimport.sql;

import java.util.List;

import t3.utils.export.model.FieldMapping;

/**
 * Builds fields table input from saved mappings.
 */
final class SchemaField {

    private SchemaField() {
    }

    /** The fields the saved mappings describe, shown until the table's schema is read. */
    static FieldsTableInput fromFilter(List<FieldMapping> filter) {
        return FieldsTableInput.ofMappings(filter);
    }
}
