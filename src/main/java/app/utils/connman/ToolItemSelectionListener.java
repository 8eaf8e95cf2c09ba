/*
 * Adapts a Runnable to a tool item's selection, then has the owning ShellWatcher update its state
 * so the buttons reflect what the action left behind.
 */
package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Runs a toolbar item's action, then brings the Connection Manager's buttons up to date.
 */
class ToolItemSelectionListener extends SelectionAdapter {

	final ShellWatcher owner;
	final Runnable action;

	ToolItemSelectionListener(ShellWatcher owner, Runnable action) {
		this.owner = owner;
		this.action = action;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		action.run();
		owner.updateState(true);
	}
}
