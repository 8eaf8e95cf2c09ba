/*
 * Choices for SQL NULL values, each with the text shown to the user. RowConverter checks for OMIT
 * before converting, and any other mode stores the field as null.
 */
package t3.utils.export.options;

/**
 * What an import does with SQL NULL values.
 */
public enum NullValueMode {

    /** The field is left out of the document. */
    OMIT("Omit field"),

    /** The field is written with a null value. */
    STORE_NULL("Store as null");

    private final String description;

    NullValueMode(String description) {
        this.description = description;
    }

    public String getUserFriendlyDescription() {
        return description;
    }
}
