/*
 * Tool item listener that forwards every selection to the panel's refresh.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The connection tree panel's Refresh tool item: reloads the selected connection.
 */
class RefreshToolItemListener extends SelectionAdapter {
	final ConnectionTreePanel panel;

	RefreshToolItemListener(ConnectionTreePanel panel) {
		this.panel = panel;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		panel.refresh();
	}
}
