/*
 * Forwards a selection on a toolbar widget to the toolbar's controller, which calls execute; the
 * listener keeps no state of its own.
 */
package app.eldanex.gui.handlers;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ExecuteSelectionListener extends SelectionAdapter {
	final ExecutionToolbar toolbar;

	ExecuteSelectionListener(ExecutionToolbar toolbar) {
		this.toolbar = toolbar;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		toolbar.getController().execute();
	}
}
