/*
 * Passes a context-menu selection on to its ConnectionSelection owner's addDatabase without
 * reading the event; the owner decides which connection is meant.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Context-menu "Add Database...": adds a database to the selected connection.
 */
class AddDatabaseListener extends SelectionAdapter {
	final ConnectionSelection owner;

	AddDatabaseListener(ConnectionSelection owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		owner.addDatabase();
	}
}
