/*
 * Choices for a row that cannot be converted or written, each carrying the text shown to the user.
 */
package t3.utils.export.options;

/**
 * What an import does when a row cannot be converted or written.
 */
public enum ErrorMode {

    /** The import stops at the first error. */
    ABORT("Abort import"),

    /** The row is skipped and the import goes on. */
    SKIP("Skip row and continue");

    private final String description;

    ErrorMode(String description) {
        this.description = description;
    }

    public String getUserFriendlyDescription() {
        return description;
    }
}
