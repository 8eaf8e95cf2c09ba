/*
 * Calls copyCollectionFromNode on the connection selection, the node-based variant, and ignores
 * the event's own data.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Context-menu "Copy Collection" on a collection item: puts it on the tree clipboard.
 */
class CopyCollectionItemListener extends SelectionAdapter {
	final ConnectionSelection owner;

	CopyCollectionItemListener(ConnectionSelection owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		owner.copyCollectionFromNode();
	}
}
