/*
 * Keeps every pasted user's model name equal to one shared text field: each edit writes the
 * field's current text into the model of every stage of the dialog, then reruns the dialog's
 * validation so the OK button follows the new names.
 */
package t3.eldanex.gui.access;

import java.util.function.Consumer;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Text;

/**
 * Every keystroke copies the text into the name of each stage model, then revalidates the dialog.
 */
class AllStageNamesListener implements ModifyListener {
    final Text text;
    final PasteUsersDialog dialog;

    AllStageNamesListener(PasteUsersDialog dialog, Text text) {
        this.dialog = dialog;
        this.text = text;
    }

    @Override
    public void modifyText(ModifyEvent e) {
        dialog.stages.forEach((Consumer<PastedUser>) stage -> stage.getModel()
            .setName(text.getText()));
        dialog.validate();
    }
}
