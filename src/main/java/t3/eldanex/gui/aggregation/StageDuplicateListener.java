package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Removes the entry's stage from the controller when the item is selected.
 */
class StageItemRemoveListener extends SelectionAdapter {
	final AggregationController stage;
	final StageEntry item;

	StageItemRemoveListener(AggregationController stage, StageEntry entry) {
		this.stage = stage;
		item = entry;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		stage.duplicateStage(item);
	}
}
