package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.connman.model.AuthMethod;

/**
 * Opens the connection given at construction, so each menu entry needs its own listener.
 */
class ConnectionSelectionListener extends SelectionAdapter {
  final AuthMethod connection;
  final ShellMenuBuilder owner;

  ConnectionSelectionListener(ShellMenuBuilder panel, AuthMethod connection) {
    this.owner = panel;
    this.connection = connection;
  }

  @Override
  public void widgetSelected(SelectionEvent event) {
    this.owner.appWindow.openConnection(this.connection);
  }
}
