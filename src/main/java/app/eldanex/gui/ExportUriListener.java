/*
 * Passes the click to the connection tree's selection, which shows the URI of the selected
 * connection; no state is kept.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Context-menu "Export URI...": shows the selected connection's URI.
 */
class ExportUriListener extends SelectionAdapter {
	final ConnectionSelection owner;

	ExportUriListener(ConnectionSelection owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		owner.exportUri();
	}
}
