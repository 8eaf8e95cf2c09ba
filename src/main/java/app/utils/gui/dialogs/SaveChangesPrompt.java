/*
 * Builds the text for three save-changes prompts, shows each through MessageBoxes.showOptions with
 * the first button as default, and turns the clicked button's index into a SaveChoice. Every
 * message passes through appendCloseTabHint. When the saved-queries feature flag is off, the query
 * prompt hands over to the plain file prompt.
 */
package app.utils.gui.dialogs;

import com.google.common.base.Strings;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Shell;

import app.utils.DateFormatter;
import app.utils.Feature;
import app.utils.FeatureFlags2;
import t3.utils.keys.ActionId;

/**
 * Modal prompts asking whether to save unsaved changes, each mapping the chosen button index to an
 * SaveChoice outcome.
 */
public class SaveChangesPrompt {

    /**
     * Offers saving as a named item of fileType or as a file; fileType goes into both the message
     * and the first label, so for "query" the first button reads "&Yes, save as query".
     */
    public static SaveChoice promptSaveQuery(Shell parentShell, String fileType) {
        if (!FeatureFlags2.isEnabled(Feature.SAVED_QUERIES_AND_HISTORY)) {
            // With the flag off only the file choices apply, and the null path makes the message
            // read "The current file".
            return promptSaveFile(parentShell, null);
        }

        StringBuilder message = new StringBuilder("");
        message.append(String.format("The current %s contains unsaved changes.\n\n", fileType));
        message.append("Would you like to save the changes now?");

        int result = MessageBoxes.showOptions(
                parentShell,
                "Save Changes?",
                appendCloseTabHint(message),
                6,
                new String[] {
                        String.format("&Yes, save as %s", fileType),
                        "&Yes, save as file",
                        "&No, discard",
                        IDialogConstants.CANCEL_LABEL},
                0);

        // Button indexes follow the label array order; any index outside 0 to 2 falls through to
        // CANCEL.
        switch (result) {
            case 0:
                return SaveChoice.SAVE_AS_QUERY;
            case 1:
                return SaveChoice.SAVE_AS_FILE;
            case 2:
                return SaveChoice.DISCARD;
            case 3:
            default:
                return SaveChoice.CANCEL;
        }
    }

    public static SaveChoice promptSaveFile(Shell parentShell, String filePath) {
        StringBuilder message = new StringBuilder("");

        // A blank or null path, such as the one passed from promptSaveQuery, gives the generic
        // subject; otherwise the path is quoted after DateFormatter.formatPath.
        message.append(StringUtils.isBlank(filePath)
                ? "The current file"
                : "File '" + DateFormatter.formatPath(filePath) + "'");

        message.append(" contains unsaved changes.\n\n");
        message.append("Would you like to save the changes now?");

        int result = MessageBoxes.showOptions(
                parentShell,
                "Save Changes?",
                appendCloseTabHint(message),
                3,
                new String[] {
                        "&Yes, save",
                        "&No, discard",
                        IDialogConstants.CANCEL_LABEL},
                0);

        // Index 0 saves to the file, 1 discards, and 2 or any other index cancels.
        switch (result) {
            case 0:
                return SaveChoice.SAVE_AS_FILE;
            case 1:
                return SaveChoice.DISCARD;
            case 2:
            default:
                return SaveChoice.CANCEL;
        }
    }

    /**
     * The item already has a name, so "Yes" maps to SAVE_AS_QUERY rather than to a file save.
     */
    public static SaveChoice promptSaveSavedItem(Shell parentShell, String itemType, String itemName) {
        int result = MessageBoxes.showOptions(
                parentShell,
                "Save Changes?",
                withCloseTabHint(String.format(
                        "Do you want to save the changes to the saved %s '%s'?",
                        itemType,
                        itemName)),
                3,
                new String[] {
                        "&Yes, save",
                        "&No, discard",
                        IDialogConstants.CANCEL_LABEL},
                0);

        switch (result) {
            case 0:
                return SaveChoice.SAVE_AS_QUERY;
            case 1:
                return SaveChoice.DISCARD;
            case 2:
            default:
                return SaveChoice.CANCEL;
        }
    }

    private static String withCloseTabHint(String message) {
        return appendCloseTabHint(new StringBuilder(message));
    }

    // Appends a hint about the shortcut that closes a tab without the prompt, if one is bound
    private static String appendCloseTabHint(StringBuilder message) {
        // Null or empty output from formatKeyCombinations means no shortcut is bound, and the
        // message is returned unchanged.
        var closeTabHint = ActionId.MAIN_MENU_VIEW_CLOSE_TAB_NO_PROMPT.formatKeyCombinations();
        if (!Strings.isNullOrEmpty(closeTabHint)) {
            message.append(String.format(
                    "\n\n(Use %s to close a tab without being prompted to save.)",
                    closeTabHint));
        }

        return message.toString();
    }

}
