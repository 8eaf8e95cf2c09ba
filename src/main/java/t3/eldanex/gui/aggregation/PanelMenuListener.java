/*
 * Each time the menu opens, adds a separator if the menu already has items, then has
 * AggregationPane.populateMenu add entries for the pane's builder and stage, and finally refreshes
 * the builder.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

class PanelMenuListener extends MenuAdapter {
	final Menu menu;
	final AggregationPane panel;

	PanelMenuListener(AggregationPane panel, Menu menu) {
		this.panel = panel;
		this.menu = menu;
	}

	@Override
	public void menuShown(MenuEvent e) {
		if (menu.getItems().length > 0)
			new MenuItem(menu, SWT.SEPARATOR);

		AggregationPane.populateMenu(menu, panel.builder, panel.stage);
		panel.builder.refresh();
	}
}
