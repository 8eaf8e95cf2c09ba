/*
 * Forwards a menu selection to copyIndexes on the connection selection, which works on the indexes
 * currently selected in the tree; the event is not read.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Context-menu "Copy Index": puts the selected indexes on the tree clipboard.
 */
class ControllerVVListener extends SelectionAdapter {
	final ConnectionSelection owner;

	ControllerVVListener(ConnectionSelection owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		owner.copyIndexes();
	}
}
