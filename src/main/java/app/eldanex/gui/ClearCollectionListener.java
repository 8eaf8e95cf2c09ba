/*
 * Passes a menu selection straight to the connection selection, which clears the collections
 * currently selected in the tree; the event itself is not read.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Context-menu "Clear Collection": deletes all documents of the selected collections.
 */
class ClearCollectionListener extends SelectionAdapter {
	final ConnectionSelection owner;

	ClearCollectionListener(ConnectionSelection owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		owner.clearSelectedCollections();
	}
}
