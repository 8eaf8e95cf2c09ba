/*
 * Chooses which fields a comparison covers. fromString turns null or any unrecognized text into
 * ALL_FIELDS, so it never returns null.
 */
package app.compare;

public enum FieldSelectionMode {
    ALL_FIELDS,
    SPECIFIC_FIELDS,
    IGNORE_FIELDS;

    public static FieldSelectionMode fromString(String fsm) {
        if (ALL_FIELDS.toString().equals(fsm))
            return ALL_FIELDS;
        else if (SPECIFIC_FIELDS.toString().equals(fsm))
            return SPECIFIC_FIELDS;
        else if (IGNORE_FIELDS.toString().equals(fsm))
            return IGNORE_FIELDS;
        else
            return ALL_FIELDS;
    }
}
