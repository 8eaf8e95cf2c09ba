/*
 * Calls copyDatabases on the connection selection when the item is chosen; the databases come from
 * the tree's selection, not the event.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Context-menu "Copy Database": puts the selected databases on the tree clipboard.
 */
class CopyDatabasesListener extends SelectionAdapter {
	final ConnectionSelection owner;

	CopyDatabasesListener(ConnectionSelection owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		owner.copyDatabases();
	}
}
