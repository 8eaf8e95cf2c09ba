package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Notifies the owner when the button is clicked.
 */
class ButtonActionListener extends SelectionAdapter {
  final ConnectionDialog owner;

  ButtonActionListener(ConnectionDialog owner) {
    this.owner = owner;
  }

  @Override
  public void widgetSelected(SelectionEvent event) {
    // Each selection event runs the owner's action. The event itself is ignored.
    owner.performAction();
  }
}
