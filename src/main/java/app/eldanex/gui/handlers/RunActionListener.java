/*
 * Forwards a widget selection to the action panel's controller to run its action, reading the
 * controller field at each click.
 */
package app.eldanex.gui.handlers;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RunActionListener extends SelectionAdapter {
	final ActionPanel panel;

	RunActionListener(ActionPanel panel) {
		this.panel = panel;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		panel.controller.runAction();
	}
}
