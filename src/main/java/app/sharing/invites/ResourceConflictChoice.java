/*
 * Lists the ways to settle a conflict with an existing resource, each with a label for a single
 * resource, one for several resources and one for a folder. getValues gives every choice but
 * CANCEL, in declaration order, for building selectable options.
 */
package app.sharing.invites;

import java.util.Arrays;

public enum ResourceConflictChoice {
    KEEP_EXISTING("Keep the existing resource", "Keep all existing resources", "Keep the existing folder"),
    OVERWRITE_ALL("Overwrite with my version", "Overwrite all resources and combine all folders", "Combine folder structure"),
    SAVE_AS_COPIES("Keep both resources", "Save my versions as copies", "Keep both folders"),
    /**
     * CANCEL carries empty labels and is left out by getValues, so it never appears as a listed
     * option.
     */
    CANCEL("", "", "");

    private final String textToDisplay;
    private final String textToDisplayMultiple;
    private final String textToDisplayFolder;

    ResourceConflictChoice(String textToDisplay, String textToDisplayMultiple, String textToDisplayFolder) {
        this.textToDisplay = textToDisplay;
        this.textToDisplayMultiple = textToDisplayMultiple;
        this.textToDisplayFolder = textToDisplayFolder;
    }

    public String getTextToDisplay() {
        return textToDisplay;
    }

    public String getTextToDisplayMultiple() {
        return textToDisplayMultiple;
    }

    public String getTextToDisplayFolder() {
        return textToDisplayFolder;
    }

    /**
     * Builds a new array on each call, so callers may change it without affecting the enum.
     */
    public static ResourceConflictChoice[] getValues() {
        return Arrays.stream(ResourceConflictChoice.values()).filter(choice -> choice != CANCEL)
                .toArray(ResourceConflictChoice[]::new);
    }
}
