/*
 * Menu listener that shows server status for the owner's connection and passes null as the server,
 * where ServerStatusItemListener passes a chosen one.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The File menu's "Server Status" (single server): shows the server status of the current connection.
 */
class ServerStatusListener extends SelectionAdapter {

	final ShellMenuBuilder owner;

	ServerStatusListener(ShellMenuBuilder owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		owner.appWindow.showServerStatus(owner.connection, null);
	}
}
