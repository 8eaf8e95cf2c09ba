/*
 * Keeps a pasted user's new name in step with its text field, and after each edit checks again
 * whether the paste dialog's OK button may be enabled.
 */
package t3.eldanex.gui.access;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Text;

class StageNameListener implements ModifyListener {
    final PastedUser pastedUser;
    final Text text;
    final PasteUsersDialog dialog;


    StageNameListener(PasteUsersDialog dialog, PastedUser pastedUser, Text text) {
        this.dialog = dialog;
        this.pastedUser = pastedUser;
        this.text = text;
    }

    /**
     * Name edits update the model. OK is enabled only when every enabled field is non-blank, so
     * disabled fields are ignored; with none enabled, OK is enabled.
     */
    @Override
    public void modifyText(ModifyEvent e) {
        // The raw text is stored untrimmed, so the model name can hold leading or trailing spaces.
        this.pastedUser.getModel().setName(this.text.getText());
        // A field holding only spaces counts as blank and keeps OK disabled.
        boolean completed = this.dialog.textFields.stream()
            .filter(text -> text.getEnabled()).allMatch(text -> !StringUtils.isBlank(text.getText()));
        this.dialog.okButton.setEnabled(completed);
    }
}
