/*
 * Binds one fixed stage entry to its controller at construction, so every selection duplicates
 * that entry whatever is currently selected in the list.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Duplicates the entry's stage when the item is selected.
 */
class StageDuplicateListener extends SelectionAdapter {
	final AggregationController stage;
	final StageEntry item;

	StageDuplicateListener(AggregationController stage, StageEntry entry) {
		this.stage = stage;
		item = entry;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		stage.duplicateStage(item);
	}
}
