/*
 * Passes the click to the connection tree's selection, which drops every selected collection; the
 * listener holds only that owner reference.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Context-menu "Drop Collection": drops the selected collections.
 */
class DropCollectionListener extends SelectionAdapter {
	final ConnectionSelection owner;

	DropCollectionListener(ConnectionSelection owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		owner.dropSelectedCollections();
	}
}
