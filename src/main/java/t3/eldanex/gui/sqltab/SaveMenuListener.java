/*
 * Handles a drop-down tool item: a click on the arrow opens the menu given at construction, and a
 * click on the button itself saves. Whether it saves a query or a file depends on a feature flag,
 * which is checked on each click.
 */
package t3.eldanex.gui.sqltab;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolItem;

import app.utils.Feature;
import app.utils.FeatureFlags2;

/**
 * The Save drop-down: its arrow opens the save menu, the button saves the query (or, without
 * saved queries, the file).
 */
final class SaveMenuListener extends SelectionAdapter {

	private final SqlTab tab;

	private final Menu menu;

	SaveMenuListener(SqlTab tab, Menu menu) {
		this.tab = tab;
		this.menu = menu;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		if (e.detail == SWT.ARROW) {
			ToolItem item = (ToolItem) e.widget;
			Rectangle bounds = item.getBounds();
			// Places the menu at the item's bottom-left corner, converted from toolbar to display
			// coordinates, so it opens just below the button.
			Point at = item.getParent().toDisplay(bounds.x, bounds.y + bounds.height);
			menu.setLocation(at);
			menu.setVisible(true);
		} else if (FeatureFlags2.isEnabled(Feature.SAVED_QUERIES_AND_HISTORY)) {
			tab.saveQuery();
		} else {
			tab.saveFile();
		}
	}
}
