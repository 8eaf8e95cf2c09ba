/*
 * Toolbar click handler that flips an SWT text field between masked and plain display and swaps
 * the toolbar icon to match.
 */
package t3.utils.connman.ai;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;

class PasswordVisibilityToggle extends SelectionAdapter {
    final Text passwordField;
    final ToolItem toggleItem;
    final ApiKeyPanel owner;

    PasswordVisibilityToggle(ApiKeyPanel owner,
                             Text passwordField,
                             ToolItem toggleItem) {
        this.owner = owner;
        this.passwordField = passwordField;
        this.toggleItem = toggleItem;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        // In SWT an echo character of '\0' shows text as typed. This branch therefore masks it
        // with the owner's mask character, and each icon offers the opposite of the current state.
        if (passwordField.getEchoChar() == '\0') {
            // Mask the password
            passwordField.setEchoChar(owner.maskChar);
            toggleItem.setImage(IconFactory.getImage(IconName.ShowPassword));
        } else {
            // Reveal the password
            passwordField.setEchoChar('\0');
            toggleItem.setImage(IconFactory.getImage(IconName.HidePassword));
        }
    }
}
