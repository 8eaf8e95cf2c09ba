/*
 * Passes the click to the connection tree's selection, which drops every selected index; the
 * listener holds only that owner.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Context-menu "Drop Index": drops the selected indexes.
 */
class DropIndexListener extends SelectionAdapter {
	final ConnectionSelection owner;

	DropIndexListener(ConnectionSelection owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		owner.dropSelectedIndexes();
	}
}
