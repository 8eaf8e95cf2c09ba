/*
 * Menu listener that calls the owner's copyItemNames on every selection; the owner gathers the
 * names.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Context-menu "Copy Name": copies the selected items' names to the system clipboard.
 */
class WbSelectionListener extends SelectionAdapter {
	final ConnectionSelection owner;

	WbSelectionListener(ConnectionSelection owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		owner.copyItemNames();
	}
}
