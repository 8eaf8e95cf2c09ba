/*
 * On selection, toggles the controller, but only when canToggle allows it.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ToggleSelectionListener extends SelectionAdapter {
	final AggregationController stage;

	ToggleSelectionListener(AggregationController stage) {
		this.stage = stage;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		if (stage.canToggle()) {
			stage.toggle();
        }
	}
}
