/*
 * Forwards the click to the main window, which opens the import wizard; the listener holds only
 * the tree selection reference.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Context-menu "Import ...": opens the import wizard.
 */
class GenericActionListener extends SelectionAdapter {
	final ConnectionSelection owner;

	GenericActionListener(ConnectionSelection owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		owner.appWindow.openImport();
	}
}
