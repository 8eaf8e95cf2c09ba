/*
 * Delegates to the owning ConnectionSelection's pasteItems, which decides what is pasted and
 * where.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Context-menu "Paste": pastes the tree clipboard into the selected node.
 */
class PasteListener extends SelectionAdapter {
	final ConnectionSelection owner;

	PasteListener(ConnectionSelection owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		owner.pasteItems();
	}
}
