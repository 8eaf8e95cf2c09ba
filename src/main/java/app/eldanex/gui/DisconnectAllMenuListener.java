/*
 * Hands the click on the panel menu's disconnect-all entry to the connection tree panel, which
 * decides which connections are closed.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * "Disconnect all" in the connection tree panel's menu: closes every open connection.
 */
class DisconnectAllMenuListener extends SelectionAdapter {
	final ConnectionTreePanel panel;

	DisconnectAllMenuListener(ConnectionTreePanel panel) {
		this.panel = panel;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		panel.disconnectAll();
	}
}
