/*
 * On selection, collapses the entry's stage in the controller, identifying it by the stageNum
 * field and passing true as the second argument.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class StageItemSelectionListener extends SelectionAdapter {
	final AggregationController stage;
	final StageEntry item;

	StageItemSelectionListener(AggregationController stage, StageEntry entry) {
		this.stage = stage;
		item = entry;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		stage.collapseStage(item.stageNum, true);
	}
}
