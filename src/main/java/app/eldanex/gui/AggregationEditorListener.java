/*
 * Passes a context-menu selection on to the owner's openAggregationEditor with the fixed string
 * "connectionTree"; the event itself is not read.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Context-menu aggregation entry: opens the Aggregation Editor on the selected item.
 */
class AggregationEditorListener extends SelectionAdapter {
	final ConnectionSelection owner;

	AggregationEditorListener(ConnectionSelection owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		owner.openAggregationEditor("connectionTree");
	}
}
