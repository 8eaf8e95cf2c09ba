/*
 * Passes the click to the connection tree's selection, which drops every selected database; the
 * listener holds only that owner reference.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Context-menu "Drop Database": drops the selected databases.
 */
class DropDatabaseListener extends SelectionAdapter {
	final ConnectionSelection owner;

	DropDatabaseListener(ConnectionSelection owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		owner.dropSelectedDatabases();
	}
}
