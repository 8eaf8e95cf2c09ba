/*
 * Routes the click to the same routine as the Drop Collection entry, so selected views take
 * exactly the path that collections take.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Context-menu "Drop View": drops the selected views (a view is dropped like a collection).
 */
class DropViewListener extends SelectionAdapter {
	final ConnectionSelection owner;

	DropViewListener(ConnectionSelection owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		owner.dropSelectedCollections();
	}
}
