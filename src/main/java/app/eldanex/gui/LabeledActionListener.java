/*
 * Context-menu listener that hands the export of the selected connections to the owning
 * ConnectionSelection on each selection.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Context-menu "Export ...": opens the export wizard for the selection.
 */
class LabeledActionListener extends SelectionAdapter {
	final ConnectionSelection owner;

	LabeledActionListener(ConnectionSelection owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		owner.exportSelectedConnections();
	}
}
