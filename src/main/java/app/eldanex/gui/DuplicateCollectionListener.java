/*
 * Passes the click to the connection tree's selection, which makes the copy of the selected
 * collection; the listener holds only the owner.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Context-menu "Duplicate Collection": copies the selected collection within its database.
 */
class DuplicateCollectionListener extends SelectionAdapter {
	final ConnectionSelection owner;

	DuplicateCollectionListener(ConnectionSelection owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		owner.duplicateSelectedCollection();
	}
}
