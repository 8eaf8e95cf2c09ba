/*
 * On selection, marks the controller dirty only when canToggle allows it; it never calls toggle
 * itself.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class StageToggleListener extends SelectionAdapter {
	final AggregationController stage;

	StageToggleListener(AggregationController stage) {
		this.stage = stage;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		if (stage.canToggle()) {
			stage.setDirty(true);
        }
	}
}
