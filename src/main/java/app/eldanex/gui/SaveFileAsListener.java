/*
 * Passes the builder's connection field to NavigationHelper.saveAs. The field is read at click
 * time, not when the listener is made.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.navigation.NavigationHelper;

/**
 * The File menu's "Save file as": saves the active editor's content to a file the user picks.
 */
class SaveFileAsListener extends SelectionAdapter {

	final ShellMenuBuilder owner;

	SaveFileAsListener(ShellMenuBuilder owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		NavigationHelper.saveAs(owner.connection);
	}
}
