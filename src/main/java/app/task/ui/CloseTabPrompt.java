/*
 * Asks whether to save a task's unsaved changes before its tab closes, writing the answer into a
 * PromptResult the caller shares across tabs. Discard all and Cancel set flags on that result, and
 * a save that returns false also counts as cancelled.
 */
package app.task.ui;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.widgets.Composite;

import app.utils.PromptResult;
import t3.utils.keys.ActionId;
import app.utils.gui.dialogs.SaveChoice;
import app.utils.gui.dialogs.SaveChoiceDialog;
import t3.utils.swt.SwtUtils;

public class CloseTabPrompt {

   public static void promptSave(Composite composite, PromptResult result, TaskModel taskModel) {
      // An earlier Discard all answer for the same batch skips the prompt for every later tab.
      if (result.discardAll) {
         return;
      }

      SwtUtils.prepare(composite);

      String name = taskModel.getName();
      // A blank name falls back to the descriptor's description for the message.
      if (StringUtils.isBlank(name)) {
         name = taskModel.getDescriptor().getDescription();
      }

      String noPromptShortcut = ActionId.MAIN_MENU_VIEW_CLOSE_TAB_NO_PROMPT.formatFirstKeyCombination();
      String title = result.multiple ? "Close " + result.tabCount + " tabs" : "Close tab";

      SaveChoice choice = SaveChoiceDialog
            .ask(composite.getShell(), title, (name == null ? "The current (unnamed) task"
                  : "Task '" + name + "'") + " contains unsaved changes.\n\n"
                  + "Would you like to save the changes now?\n\n" + "(Use " + noPromptShortcut
                  + " to close a tab without being prompted to save.)", result.multiple);

      boolean flush = false;
      switch (choice) {
         case SAVE:
            flush = true;
            break;
         case DISCARD_ALL:
            result.discardAll = true;
            break;
         case CANCEL:
            result.cancelled = true;
            break;
         default:
            break;
      }

      if (flush) {
         // The false argument makes this a plain save rather than save-as; a false result marks
         // the close as cancelled.
         boolean saved = taskModel.save(false);
         if (!saved) {
            result.cancelled = true;
         }
      }
   }
}
