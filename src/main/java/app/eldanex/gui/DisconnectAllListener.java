/*
 * Closes the connections captured when the context menu was built, passing them all to the tree's
 * shared disconnect routine in one call.
 */
package app.eldanex.gui;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.connman.Connection2;

/**
 * Context-menu "Disconnect All": closes every connection shown in the tree.
 */
class DisconnectAllListener extends SelectionAdapter {
	final ConnectionSelection owner;
	final List<Connection2> connections;

	@SuppressWarnings("unchecked")
	DisconnectAllListener(ConnectionSelection owner, List<?> connections) {
		this.owner = owner;
		// Copied so later changes to the caller's list do not change what this entry closes; the
		// unchecked cast takes every element to be a Connection2.
		this.connections = new ArrayList<>((List<Connection2>) connections);
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		owner.disconnectConnections(connections);
	}
}
