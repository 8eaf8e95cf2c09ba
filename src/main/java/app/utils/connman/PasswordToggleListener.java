/*
 * Switches the owner's password field between masked and plain text on each click of a toolbar
 * item, swapping the item's icon to offer the opposite action.
 */
package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.ToolItem;
import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;

class PasswordToggleListener extends SelectionAdapter {
  final ConnectionEditor owner;

  final ToolItem toggleItem;

  PasswordToggleListener(ConnectionEditor owner, ToolItem toggleItem) {
    this.owner = owner;
    this.toggleItem = toggleItem;
  }

  @Override
  public void widgetSelected(SelectionEvent event) {
    // An echo char of zero means the text is shown, so the owner's saved echo char brings the
    // masking back.
    if (owner.passwordField.getEchoChar() == 0) {
      owner.passwordField.setEchoChar(owner.echoChar);
      toggleItem.setImage(IconFactory.getImage(IconName.ShowPassword));
    } else {
      owner.passwordField.setEchoChar((char) 0);
      toggleItem.setImage(IconFactory.getImage(IconName.HidePassword));
    }
  }
}
