/*
 * Opens the first selected node as a GridFS item. The selection is read at click time, and any
 * further selected nodes are ignored.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Context-menu "Open GridFS View": opens the selected bucket.
 */
class OpenGridFsViewListener extends SelectionAdapter {
	final ConnectionSelection owner;

	OpenGridFsViewListener(ConnectionSelection owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		owner.openGridFsItem(owner.getFirstSelectedData());
	}
}
