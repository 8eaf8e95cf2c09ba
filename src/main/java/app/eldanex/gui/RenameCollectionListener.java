/*
 * Context-menu listener that hands the rename to the owner's renameSelectedCollection; no
 * collection is passed along.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Context-menu "Rename Collection...": renames the selected collection.
 */
class RenameCollectionListener extends SelectionAdapter {
	final ConnectionSelection owner;

	RenameCollectionListener(ConnectionSelection owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		owner.renameSelectedCollection();
	}
}
