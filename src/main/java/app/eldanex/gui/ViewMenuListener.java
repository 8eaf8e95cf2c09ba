/*
 * Menu listener that calls the owner's updateMenuState each time the menu is shown, so item states
 * are worked out just before display.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;

/**
 * Brings the View menu's items up to date with the active view each time the menu opens.
 */
class ViewMenuListener extends MenuAdapter {

	final ViewMenuBuilder owner;

	ViewMenuListener(ViewMenuBuilder owner) {
		this.owner = owner;
	}

	@Override
	public void menuShown(MenuEvent event) {
		owner.updateMenuState();
	}
}
