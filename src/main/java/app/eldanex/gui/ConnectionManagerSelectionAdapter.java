/*
 * Forwards a selection on the attached widget to the owner's application window, which then opens
 * the connection manager.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ConnectionManagerSelectionAdapter extends SelectionAdapter {
	
	final ConnectionSelection owner;

	ConnectionManagerSelectionAdapter(ConnectionSelection owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.appWindow.openConnectionManager();
	}
}
