/*
 * One instance per server entry. The server is fixed when the entry is built, while the builder's
 * connection is read only when the entry is selected.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.connman.model.AuthMethod;

/**
 * The File menu's "Server Status Charts" entry of one server: shows the status charts of that server.
 */
class ServerItemListener extends SelectionAdapter {

	final ShellMenuBuilder owner;

	final AuthMethod server;

	ServerItemListener(ShellMenuBuilder owner, AuthMethod server) {
		this.owner = owner;
		this.server = server;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		owner.appWindow.showServerStatusCharts(owner.connection, server);
	}
}
