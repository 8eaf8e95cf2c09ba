/*
 * Runs the entry's action on selection. The action is read at click time, and a null action makes
 * the item do nothing.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Runs a {@link MenuEntry}'s action when its item is selected.
 */
class MenuItemListener extends SelectionAdapter {

	final MenuEntry entry;

	MenuItemListener(MenuEntry entry) {
		this.entry = entry;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		if (entry.action != null) {
			entry.action.run();
		}
	}
}
