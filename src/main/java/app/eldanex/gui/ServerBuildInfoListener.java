/*
 * Asks the app window for the build info of the builder's connection, read at click time, with
 * null as the second argument, unlike the per-server status chart entries.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The File menu's "Server Build Info" (single server): shows the build info of the current connection's server.
 */
class ServerBuildInfoListener extends SelectionAdapter {

	final ShellMenuBuilder owner;

	ServerBuildInfoListener(ShellMenuBuilder owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		owner.appWindow.showServerBuildInfo(owner.connection, null);
	}
}
