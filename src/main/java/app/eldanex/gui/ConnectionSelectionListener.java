/*
 * Binds one ConnectionInfo to a menu selection. When the widget is selected, the owning
 * ShellMenuBuilder's AppWindow opens that fixed connection, so each connection entry needs its own
 * listener instance.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.connman.ConnectionInfo;

class ConnectionSelectionListener extends SelectionAdapter {
  final ConnectionInfo connection;
  final ShellMenuBuilder owner;

  ConnectionSelectionListener(ShellMenuBuilder panel, ConnectionInfo connection) {
    this.owner = panel;
    this.connection = connection;
  }

  @Override
  public void widgetSelected(SelectionEvent event) {
    this.owner.appWindow.openConnection(this.connection);
  }
}
