/*
 * Menu listener bound to one server: selecting it asks the owner's app window to show that
 * server's status, using the owner's current connection.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.connman.model.AuthMethod;

/**
 * The File menu's "Server Status" entry of one server: shows the status of that server.
 */
class ServerStatusItemListener extends SelectionAdapter {

	final ShellMenuBuilder owner;

	/**
	 * The server whose status is shown; it is passed as is to showServerStatus.
	 */
	final AuthMethod server;

	ServerStatusItemListener(ShellMenuBuilder owner, AuthMethod server) {
		this.owner = owner;
		this.server = server;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		owner.appWindow.showServerStatus(owner.connection, server);
	}
}
