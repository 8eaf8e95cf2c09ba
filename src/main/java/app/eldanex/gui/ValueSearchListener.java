/*
 * Menu listener that calls the owner's runSearchIn on each selection; the owner reads its own
 * selection.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Context-menu "Search in...": searches the selected connection, database or collection.
 */
class ValueSearchListener extends SelectionAdapter {
	final ConnectionSelection owner;

	ValueSearchListener(ConnectionSelection owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		owner.runSearchIn();
	}
}
