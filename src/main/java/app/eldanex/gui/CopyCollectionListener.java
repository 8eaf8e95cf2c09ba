/*
 * Calls copyCollections on the connection selection, which reads the tree's current selection
 * itself; the event carries nothing used here.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Context-menu "Copy Collection": puts the selected collections on the tree clipboard.
 */
class CopyCollectionListener extends SelectionAdapter {
	final ConnectionSelection owner;

	CopyCollectionListener(ConnectionSelection owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		owner.copyCollections();
	}
}
