/*
 * Pop-up menu for the selected row of the text options table; it offers only the moves that stay
 * inside the table.
 */
package t3.eldanex.gui.index2;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuDetectEvent;
import org.eclipse.swt.events.MenuDetectListener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.TableItem;

/**
 * Context menu of the text options' field table: move the field up or down.
 */
class TextFieldMenuListener implements MenuDetectListener {

	final TextIndexPage page;

	TextFieldMenuListener(TextIndexPage page) {
		this.page = page;
	}

	@Override
	public void menuDetected(MenuDetectEvent e) {
		TableItem item = page.getSelectedItem();
		if (item == null) {
			return;
		}
		// The row index is read once, when the menu opens, and both actions capture it.
		int row = page.fieldTable.indexOf(item);
		Menu menu = new Menu(page.fieldTable.getShell(), SWT.POP_UP);
		// Move up is left out for the first row and Move down for the last, so with a single row
		// the menu opens empty.
		if (row > 0) {
			add(menu, "Move up", () -> page.moveField(row, row - 1, TextIndexPage.MOVE_UP));
		}
		if (row < page.fieldTable.getItemCount() - 1) {
			add(menu, "Move down", () -> page.moveField(row, row + 1, TextIndexPage.MOVE_DOWN));
		}
		menu.setLocation(e.x, e.y);
		menu.setVisible(true);
	}

	private static void add(Menu menu, String text, Runnable action) {
		MenuItem item = new MenuItem(menu, SWT.PUSH);
		item.setText(text);
		item.addListener(SWT.Selection, event -> action.run());
	}
}
