/*
 * Context-menu listener that asks the owner to open the selected collection, passing
 * connectionTree as the place the request came from.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Context-menu "Open Collection Tab": opens the selected collection or view.
 */
class OpenCollectionTabListener extends SelectionAdapter {
	final ConnectionSelection owner;

	OpenCollectionTabListener(ConnectionSelection owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		owner.openCollectionAt("connectionTree");
	}
}
