/*
 * Calls addCollection on the connection selection for the database selected in the tree; the event
 * is not read.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Context-menu "Add Collection...": adds a collection to the selected database.
 */
class CustomItemListener extends SelectionAdapter {
	final ConnectionSelection owner;

	CustomItemListener(ConnectionSelection owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		owner.addCollection();
	}
}
