/*
 * Opens the connection captured when the recent connections menu was built, through the toolbar's
 * static app window.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.connman.ConnectionInfo;

/**
 * An entry of the toolbar's recent connections menu: connects to that connection.
 */
class RecentConnectionSelection extends SelectionAdapter {

	final ConnectionInfo connection;

	RecentConnectionSelection(ConnectionInfo connection) {
		this.connection = connection;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		GlobalToolBar.appWindow.openConnection(connection);
	}
}
