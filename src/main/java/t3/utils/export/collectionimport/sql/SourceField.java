/*
 * Defines a fields-table row as a FieldMapping whose subclasses decide whether it is imported and
 * whether its check box can be toggled.
 */
package t3.utils.export.collectionimport.sql;

import t3.utils.export.model.FieldMapping;
import t3.utils.export.model.TargetType;

/**
 * A row of the fields table: a source column with the field name and BSON type it is imported as.
 */
abstract class SourceField extends FieldMapping {

    /** Tells whether the field is imported (its mapping is part of the unit). */
    abstract boolean isSelectable();

    /** Tells whether the user may toggle the field's check box. */
    abstract boolean isCheckable();

    /**
     * Writes the inherited protected fields directly; callers such as the type editor mark the tab
     * unsaved themselves.
     */
    void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    void setTargetType(TargetType targetType) {
        this.targetType = targetType;
    }
}
