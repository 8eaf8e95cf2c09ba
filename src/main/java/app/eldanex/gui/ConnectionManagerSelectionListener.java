/*
 * Responds to a widget selection by asking the owning ShellMenuBuilder to show the connection
 * manager, without inspecting the event.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ConnectionManagerSelectionListener extends SelectionAdapter {
  final ShellMenuBuilder owner;

  ConnectionManagerSelectionListener(ShellMenuBuilder owner) {
    this.owner = owner;
  }

  @Override
  public void widgetSelected(SelectionEvent event) {
    owner.showConnectionManager();
  }
}
