/*
 * Runs a tool entry's action when its toolbar item is selected, passing the selection event along.
 * An entry without an action ignores the selection.
 */
package app.task.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Runs the action of a tool entry of a {@link TaskToolBar} (the entries after the run items).
 */
class ToolEntryRunListener extends SelectionAdapter {

	final TaskToolBar parent;

	final MenuEntry entry;

	ToolEntryRunListener(TaskToolBar parent, MenuEntry entry) {
		this.parent = parent;
		this.entry = entry;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// Entries may have no action, so a selection is then simply dropped instead of failing.
		if (entry.action != null) {
			entry.action.accept(e);
		}
	}
}
