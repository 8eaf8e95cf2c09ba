/*
 * Handles the Copied choice of a stage's custom-data radio pair in PasteUsersDialog. Attached to
 * the Copied button, it acts only when that button becomes selected: it clears the Own button,
 * locks the JSON field and sets the stage's flags to take the copied data, which okPressed later
 * consults through isCustomValue.
 */
package t3.eldanex.gui.access;

import java.util.Optional;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Text;

class CopiedDataListener extends SelectionAdapter {
    final Button firstButton;
    final Button secondButton;
    final Text textField;
    final PastedUser pastedUser;
    final RoleTarget roleTarget;

    CopiedDataListener(
        RoleTarget roleTarget, Button firstButton, Button secondButton,
        Text textField, PastedUser pastedUser) {
        this.roleTarget = roleTarget;
        this.firstButton = firstButton;
        this.secondButton = secondButton;
        this.textField = textField;
        this.pastedUser = pastedUser;
    }

    /**
     * Only selecting the first button acts; deselection does nothing. Choosing it clears the
     * second button, disables the text field and sets the pasted user to the copied value instead of
     * a custom one.
     */
    @Override
    public void widgetSelected(SelectionEvent e) {
        if (this.firstButton.getSelection()) {
            this.secondButton.setSelection(false);
            // A disabled field is skipped by the dialog's validate, so a blank or non-JSON
            // own-data text no longer blocks OK.
            this.textField.setEnabled(false);
            this.pastedUser.useCustomValue = Optional.of(false);
            this.pastedUser.useDefaultValue = Optional.of(true);
        }
    }
}
