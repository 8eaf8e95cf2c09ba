/*
 * Menu listener that looks up the owner's filler each time the menu is shown, so a filler set
 * after creation is used; without one the menu is left as it is.
 */
package app.utils.connman;

import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;

/**
 * Has the tree's owner fill the context menu each time it is shown.
 */
class MenuOpenListener extends MenuAdapter {

	final ConnectionTree owner;
	final Menu menu;

	MenuOpenListener(ConnectionTree owner, Menu menu) {
		this.owner = owner;
		this.menu = menu;
	}

	@Override
	public void menuShown(MenuEvent e) {
		if (owner.getContextMenuFiller() != null) {
			owner.getContextMenuFiller().accept(menu);
		}
	}
}
