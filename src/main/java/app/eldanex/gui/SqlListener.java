/*
 * Menu listener that asks the owner's app window to open a SQL query, passing the SHELL_MENU
 * constant.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The File menu's "Open SQL": opens a SQL query tab for the selection.
 */
class SqlListener extends SelectionAdapter {

	final ShellMenuBuilder owner;

	SqlListener(ShellMenuBuilder owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		owner.appWindow.openSqlQuery(ShellMenuBuilder.SHELL_MENU);
	}
}
