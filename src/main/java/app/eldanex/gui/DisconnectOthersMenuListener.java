/*
 * Hands the click on the panel menu's disconnect-others entry to the connection tree panel, which
 * decides which connections to close.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * "Disconnect others" in the connection tree panel's menu: closes the connections not selected.
 */
class DisconnectOthersMenuListener extends SelectionAdapter {
	final ConnectionTreePanel panel;

	DisconnectOthersMenuListener(ConnectionTreePanel panel) {
		this.panel = panel;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		panel.disconnectOthers();
	}
}
