/*
 * Opens the node captured when the menu was built, so a selection change after the menu opened
 * does not change what is opened.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Context-menu "Open Collection History": opens the history node the menu was built for.
 */
class OpenCollectionHistoryListener extends SelectionAdapter {
	final ConnectionSelection owner;
	final Object node;

	OpenCollectionHistoryListener(ConnectionSelection owner, Object node) {
		this.owner = owner;
		this.node = node;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		owner.appWindow.openItem(node);
	}
}
