/*
 * Enumerates four ways of turning dot-notation field names with numeric segments into arrays, each
 * with a display label and a lowercase key for saving. fromSerializationString maps a saved key
 * back to its mode, applying the same trim and lowercase step as the constructor, so keys
 * round-trip regardless of case or surrounding spaces.
 */
package dbdoc.utils.document;

import com.google.common.base.Strings;

public enum ArrayDetectionMode {
    DO_NOT_DETECT("Disabled", "disabled"),
    EXACT("Detect array elements by exact field name", "exact"),
    SQUASH("Detect arrays but omit missing elements", "squash"),
    REMOVE_EMPTY("Detect arrays but remove empty elements", "remove");

    private final String userFriendlyDescription;
    private final String serializationString;

    ArrayDetectionMode(String description, String serializationString) {
        this.userFriendlyDescription = description;
        // Normalized the same way as lookup input, so a stored " Exact " and "exact" both find
        // EXACT.
        this.serializationString = Strings.nullToEmpty(serializationString).trim().toLowerCase();
    }

    public String getUserFriendlyDescription() {
        return userFriendlyDescription;
    }

    /**
     * The numbered entries follow the declaration order of the constants above.
     */
    public static String getHelpText() {
        return "Handle mongo field names in dot notation for sub-fields that have numeric names (zero based indices) e.g. animals.0, animals.2\n                 \n"
                +"1. Disabled: Do not detect/create arrays based on mongo field names\n                 \n"
                +"2. Detect array elements by exact field name: convert to array while filling any missing indices with nulls.\n"
                +"e.g. x.0, x.2 --> [{value of x.0}, null, {value of x.2}.\n                 \n"
                +"3. Detect arrays but omit missing elements: will convert them to arrays while omitting missing indices.\n"
                +"e.g. x.2, x.11 --> [{value of x.2}, {value of x.11}]\n                 \n"
                + "4. Detect arrays but remove empty elements: same as #3 but will also remove any elements with empty values";
    }

    public String getSerializationString() {
        return serializationString;
    }

    public static ArrayDetectionMode fromSerializationString(String mode) {
        String key = Strings.nullToEmpty(mode).trim().toLowerCase();
        for(ArrayDetectionMode eachMode : ArrayDetectionMode.values()) {
            if(eachMode.serializationString.equals(key)) {
                return eachMode;
            }
        }
        // Unknown, blank or null input yields null rather than a default mode, so callers must
        // handle it.
        return null;
    }
}
