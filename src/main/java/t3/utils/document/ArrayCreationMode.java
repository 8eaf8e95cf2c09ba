/*
 * Two modes for indexed field names, each with the label shown for it, plus helpers that split a
 * name such as "tags[1]" into its base and its index.
 */
package t3.utils.document;

/**
 * Whether fields whose names end in an index ("tags[0]", "tags[1]") are merged into an array.
 */
public enum ArrayCreationMode {

    /** Field names are kept as they are. */
    NONE("No arrays"),

    /** Fields named name[0], name[1], ... become the elements of the array "name". */
    INDEXED_FIELDS("Merge indexed fields");

    private final String description;

    ArrayCreationMode(String description) {
        this.description = description;
    }

    public String getUserFriendlyDescription() {
        return description;
    }

    public static String getHelpText() {
        return "Merge fields with an index suffix into arrays:\n\n"
                + "e.g. tags[0], tags[1] --> tags: [\"..\", \"..\"]";
    }

    /**
     * The array index of a field name "name[i]", or -1 when the name has no index suffix.
     */
    public static int indexOf(String fieldName) {
        // Only a name ending in "]" with text before its last "[" counts: "tags[2]" gives 2, while
        // "[2]", "tags[]" and "tags[x]" give -1.
        if (fieldName == null || !fieldName.endsWith("]")) {
            return -1;
        }
        int open = fieldName.lastIndexOf('[');
        if (open <= 0) {
            return -1;
        }
        try {
            return Integer.parseInt(fieldName.substring(open + 1, fieldName.length() - 1));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * The name of a field "name[i]" without its index suffix.
     */
    public static String baseName(String fieldName) {
        // The name stays whole whenever indexOf is negative, so "tags[x]" and "tags[-1]" are kept
        // as they are while "tags[1]" becomes "tags".
        return indexOf(fieldName) < 0 ? fieldName : fieldName.substring(0, fieldName.lastIndexOf('['));
    }
}
