/*
 * Toggles the global toolbar through a static call on GlobalToolBar, so no window or builder state
 * is passed on the click.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The View menu's "Show/Hide Global Toolbar": toggles the global toolbar.
 */
class GlobalToolbarToggleListener extends SelectionAdapter {

	final ViewMenuBuilder owner;

	GlobalToolbarToggleListener(ViewMenuBuilder owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		GlobalToolBar.toggleVisibility();
	}
}
