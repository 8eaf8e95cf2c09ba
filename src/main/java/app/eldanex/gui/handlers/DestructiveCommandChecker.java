/*
 * Runs each DestructiveOperation's regex over a script and collects the operations whose pattern
 * occurs, then asks the user whether to proceed. confirmProceed takes that list and shows the
 * dialog only when it is non-empty.
 */
package app.eldanex.gui.handlers;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.dialogs.IDialogConstants;

import app.eldanex.gui.AppWindow;
import app.utils.gui.dialogs.MessageBoxes;

public class DestructiveCommandChecker
{
    public static final String openParenPattern = "\\(";
    public static final String closeParenPattern = "\\)";
    public static final String dotWhitespacePattern = "\\.\\s*";

    public static List detectDangerousCommands(String script)
    {
        List destructiveCommands = new ArrayList();

        try
        {
            // A null, empty or whitespace-only script yields an empty list, so confirmProceed
            // returns true without asking.
            if (StringUtils.isBlank(script))
            {
                return destructiveCommands;
            }

            for (DestructiveOperation op: DestructiveOperation.values())
            {
                Matcher m = op.getPattern().matcher(script);
                // find matches anywhere in the script, so one hit is enough, and each operation is
                // added at most once, in enum order.
                if (m.find())
                {
                    destructiveCommands.add(op);
                }
            }
        }
        catch (Exception e)
        {
            //*** Swallow this.
        }

        // If matching throws, the operations found before the failure are still returned.
        return destructiveCommands;
    }

    public static boolean confirmProceed(List destructiveCommands)
    {
        if (destructiveCommands.isEmpty())
        {
            return true;
        }

        int proceed = MessageBoxes.showOptions(AppWindow.getShell(),
                "Destructive commands detected",
                "This script contains potentially destructive commands. Would you like to proceed?",
                4,
                new String[] {IDialogConstants.OK_LABEL, IDialogConstants.CANCEL_LABEL},
                1);
        // True only when the result is 0, the index of the OK label in the button array.
        return proceed == 0;
    }
}
