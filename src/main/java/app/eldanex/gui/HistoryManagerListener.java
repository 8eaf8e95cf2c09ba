/*
 * Forwards the click to the main window, which opens the query history manager for the active tab;
 * no state is kept.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The View menu's "History Manager...": opens the query history of the active tab.
 */
class HistoryManagerListener extends SelectionAdapter {

	final ViewMenuBuilder owner;

	HistoryManagerListener(ViewMenuBuilder owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		owner.appWindow.openHistoryManager();
	}
}
