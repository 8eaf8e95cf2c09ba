/*
 * Delegates to the owner's refreshSelectedNode; no node is passed, so the owner decides which one.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Context-menu "Refresh Selected Item": reloads the selected node from the server.
 */
class RefreshSelectedListener extends SelectionAdapter {
	final ConnectionSelection owner;

	RefreshSelectedListener(ConnectionSelection owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		owner.refreshSelectedNode();
	}
}
