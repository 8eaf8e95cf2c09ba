/*
 * Listens for selection on its menu item and, ignoring the event, reaches through the owning
 * connection selection to its app window to open Compare and Sync.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Context-menu "Compare To...": opens Compare and Sync.
 */
class CompareSyncListener extends SelectionAdapter {
	final ConnectionSelection owner;

	CompareSyncListener(ConnectionSelection owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		owner.appWindow.openCompare();
	}
}
