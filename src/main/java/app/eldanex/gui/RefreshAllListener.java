/*
 * Context-menu listener that leaves the reload of all connections to the owner's refreshAll.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Context-menu "Refresh All": reloads every open connection.
 */
class RefreshAllListener extends SelectionAdapter {
	final ConnectionSelection owner;

	RefreshAllListener(ConnectionSelection owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		owner.refreshAll();
	}
}
