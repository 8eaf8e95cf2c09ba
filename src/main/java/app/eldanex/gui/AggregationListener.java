/*
 * Passes a menu selection on to the owning builder's window, calling openAggregationEditor with
 * the builder's SHELL_MENU constant; the event is not read.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The Collection menu's "Open Aggregation Editor": opens the aggregation editor for the selected collection.
 */
class AggregationListener extends SelectionAdapter {

	final ShellMenuBuilder owner;

	AggregationListener(ShellMenuBuilder owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		owner.appWindow.openAggregationEditor(ShellMenuBuilder.SHELL_MENU);
	}
}
