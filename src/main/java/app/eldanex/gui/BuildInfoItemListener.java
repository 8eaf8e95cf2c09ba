/*
 * Asks the owning menu builder's application window to show the build info of one server, passing
 * the builder's current connection and the server this listener was created for.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.connman.model.AuthMethod;

/**
 * The File menu's "Server Build Info" entry of one server: shows the build info of that server.
 */
class BuildInfoItemListener extends SelectionAdapter {

	final ShellMenuBuilder owner;

	final AuthMethod server;

	BuildInfoItemListener(ShellMenuBuilder owner, AuthMethod server) {
		this.owner = owner;
		this.server = server;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		owner.appWindow.showServerBuildInfo(owner.connection, server);
	}
}
