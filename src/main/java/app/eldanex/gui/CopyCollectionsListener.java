/*
 * Calls copyCollectionsFromNode on the connection selection, the folder-node variant, so one click
 * copies the folder's whole contents.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Context-menu "Copy Collections" on a collections folder: copies every collection in it.
 */
class CopyCollectionsListener extends SelectionAdapter {
	final ConnectionSelection owner;

	CopyCollectionsListener(ConnectionSelection owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		owner.copyCollectionsFromNode();
	}
}
