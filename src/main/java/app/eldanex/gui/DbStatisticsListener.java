/*
 * Forwards the menu click to the main window, which shows statistics for the database selected in
 * the connection tree; the listener keeps no state.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Context-menu "DB Statistics": shows the selected database's statistics.
 */
class DbStatisticsListener extends SelectionAdapter {
	final ConnectionSelection owner;

	DbStatisticsListener(ConnectionSelection owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		owner.appWindow.showDatabaseStatistics();
	}
}
