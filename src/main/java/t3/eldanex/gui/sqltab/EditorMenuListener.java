/*
 * Rebuilds the menu from scratch each time it is shown, so the labels follow the editor's state at
 * that moment: "Run selection" and "Explain selection" when text is selected, otherwise the
 * statement at the cursor. The items only call the tab's run and explain methods and display the
 * matching keyboard shortcuts.
 */
package t3.eldanex.gui.sqltab;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import t3.utils.gui.ActionMenuItem;
import t3.utils.keys.ActionId;
import t3.utils.keys.ShortcutUtils;

/** Fills the editor's context menu each time it opens: run and explain the statement. */
final class EditorMenuListener extends MenuAdapter {

	private final SqlTab tab;

	private final Menu menu;

	EditorMenuListener(SqlTab tab, Menu menu) {
		this.tab = tab;
		this.menu = menu;
	}

	@Override
	public void menuShown(MenuEvent e) {
		// Disposing the old items first keeps them from piling up across shows.
		for (MenuItem item : menu.getItems()) {
			item.dispose();
		}
		String what = tab.hasSelection() ? "selection" : "statement at cursor";
		ActionMenuItem run = new ActionMenuItem(menu, SWT.NONE);
		run.setText("Run " + what);
		run.addListener(SWT.Selection, event -> tab.runQuery());
		ShortcutUtils.setAccelerator(run, ActionId.SQL_RUN_SELECTED_OR_STATEMENT_AT_CURSOR);
		ActionMenuItem explain = new ActionMenuItem(menu, SWT.NONE);
		explain.setText("Explain " + what);
		explain.addListener(SWT.Selection, event -> tab.explainQuery());
		ShortcutUtils.setAccelerator(explain, ActionId.SQL_EXPLAIN_SELECTED_OR_STATEMENT_AT_CURSOR);
	}
}
