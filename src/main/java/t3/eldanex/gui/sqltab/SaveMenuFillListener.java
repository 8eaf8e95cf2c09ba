/*
 * On every show the old items are disposed and the tab adds fresh ones, so each item reflects the
 * tab's current state.
 */
package t3.eldanex.gui.sqltab;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/** Fills the save menu of the toolbar each time it opens: load and save query, save file. */
final class SaveMenuFillListener extends MenuAdapter {

	private final SqlTab tab;

	private final Menu menu;

	SaveMenuFillListener(SqlTab tab, Menu menu) {
		this.tab = tab;
		this.menu = menu;
	}

	@Override
	public void menuShown(MenuEvent e) {
		for (MenuItem item : menu.getItems()) {
			item.dispose();
		}
		tab.addLoadQueryMenuItem(menu);
		tab.addSaveQueryMenuItem(menu);
		tab.addSaveQueryAsMenuItem(menu);
		// The separator is added only when the query items produced anything, so the menu never
		// starts with a separator.
		if (menu.getItemCount() > 0) {
			new MenuItem(menu, SWT.SEPARATOR);
		}
		tab.addSaveFileMenuItem(menu);
		tab.addSaveFileAsMenuItem(menu);
	}
}
