/*
 * Builds a pop-up menu at the click position for the selected row of the fields table, with
 * actions that move the row or remove the field.
 */
package t3.eldanex.gui.index2;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuDetectEvent;
import org.eclipse.swt.events.MenuDetectListener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.TableItem;

/**
 * Context menu of the fields table: move the field up or down, or remove it.
 */
class FieldMenuListener implements MenuDetectListener {

	final IndexFieldsPanel panel;

	FieldMenuListener(IndexFieldsPanel panel) {
		this.panel = panel;
	}

	@Override
	public void menuDetected(MenuDetectEvent e) {
		TableItem item = panel.getSelectedItem();
		if (item == null) {
			return;
		}
		// The row is read once, when the menu opens, and the actions capture it. They pass row - 1
		// or row + 1 to moveRow unchecked, so the first row asks for -1.
		int row = panel.fieldsTable.indexOf(item);
		Menu menu = new Menu(panel.fieldsTable.getShell(), SWT.POP_UP);
		add(menu, "Move up", () -> panel.moveRow(row, row - 1));
		add(menu, "Move down", () -> panel.moveRow(row, row + 1));
		// Remove fires a Selection event at the remove button, so the menu runs exactly the
		// button's own listeners.
		add(menu, "Remove field", () -> panel.removeButton.notifyListeners(SWT.Selection, null));
		menu.setLocation(e.x, e.y);
		menu.setVisible(true);
	}

	private static void add(Menu menu, String text, Runnable action) {
		MenuItem item = new MenuItem(menu, SWT.PUSH);
		item.setText(text);
		item.addListener(SWT.Selection, event -> action.run());
	}
}
