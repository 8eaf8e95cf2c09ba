/*
 * Calls copyViews on the connection selection; which views are copied is decided there from the
 * tree's selection.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Context-menu "Copy View": puts the selected views on the tree clipboard.
 */
class CopyViewListener extends SelectionAdapter {
	final ConnectionSelection owner;

	CopyViewListener(ConnectionSelection owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		owner.copyViews();
	}
}
