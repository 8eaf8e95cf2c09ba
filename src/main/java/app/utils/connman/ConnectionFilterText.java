/*
 * Extends the filter text box so that every change to the filter also refreshes the owning pane's
 * match count.
 */
package app.utils.connman;

import org.eclipse.swt.widgets.Composite;

import t3.utils.gui.FilterTextBox;

/**
 * The Connection Manager's filter field; after each change the pane's match count is updated.
 */
class ConnectionFilterText extends FilterTextBox {

	final ConnectionFilterPane owner;

	ConnectionFilterText(ConnectionFilterPane owner, Composite parent, String hint, int style) {
		super(parent, hint, style);
		this.owner = owner;
	}

	@Override
	protected void fireFilterChanged() {
		// The base notification runs first, so the count follows the new filter.
		super.fireFilterChanged();
		owner.updateMatchCount();
	}
}
