/*
 * Context-menu listener that calls the owner's runSqlText with empty text when the item is
 * selected.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Context-menu "Open SQL": opens a SQL tab on the selected collection.
 */
class OpenSqlListener extends SelectionAdapter {
	final ConnectionSelection owner;

	OpenSqlListener(ConnectionSelection owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		owner.runSqlText("");
	}
}
