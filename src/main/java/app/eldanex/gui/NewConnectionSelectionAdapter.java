/*
 * Forwards a selection on the attached widget to the owner's application window, which then
 * creates a new connection.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class NewConnectionSelectionAdapter extends SelectionAdapter {
	
	final ConnectionSelection owner;

	NewConnectionSelectionAdapter(ConnectionSelection owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.appWindow.createNewConnection();
	}
}
