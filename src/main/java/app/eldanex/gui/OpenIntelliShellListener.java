/*
 * Asks the owner to open IntelliShell for the current selection, with null as the first argument
 * and connectionTree as the source.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Context-menu IntelliShell entry: opens IntelliShell on the selected node.
 */
class OpenIntelliShellListener extends SelectionAdapter {
	final ConnectionSelection owner;

	OpenIntelliShellListener(ConnectionSelection owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		owner.openIntelliShell(null, "connectionTree");
	}
}
