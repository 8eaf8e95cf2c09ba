/*
 * Passes a selection event on to one menu entry's action; an entry whose action is null does
 * nothing when clicked.
 */
package app.task.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ActionListener extends SelectionAdapter {

	final MenuEntry entry;
	final TaskToolBar parent;

	ActionListener(TaskToolBar parent, MenuEntry entry) {
		super();

		this.parent = parent;
		this.entry = entry;
	}
	
	@Override
	public void widgetSelected(SelectionEvent e) {
		if (entry.action != null) {
			entry.action.accept(e);
		}
	}

	
	
}
