/*
 * On selection, asks the controller to select the stage at the entry's index; that index is read
 * from getIndex at click time, not fixed at construction.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class StageItemIndexListener extends SelectionAdapter {
	final AggregationController stage;
	final StageEntry item;

	StageItemIndexListener(AggregationController stage, StageEntry entry) {
		this.stage = stage;
		item = entry;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		stage.selectStage(item.getIndex());
	}
}
