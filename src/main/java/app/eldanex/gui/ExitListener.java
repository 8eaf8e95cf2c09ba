/*
 * Forwards the File menu's Exit click to the main window's quit routine; the listener holds only
 * the menu builder reference.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The File menu's "Exit": closes the main window, asking open tabs first; closing it ends the program.
 */
class ExitListener extends SelectionAdapter {

	final ShellMenuBuilder owner;

	ExitListener(ShellMenuBuilder owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		owner.appWindow.quit();
	}
}
