/*
 * Calls copyViewsFromNode on the connection selection, the folder-node variant of view copying;
 * the event is not read.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Context-menu "Copy Views" on a views folder: copies every view in it.
 */
class CopyViewsListener extends SelectionAdapter {
	final ConnectionSelection owner;

	CopyViewsListener(ConnectionSelection owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		owner.copyViewsFromNode();
	}
}
