/*
 * Whenever the watched control gains focus, refreshes the builder of the AggregationPane passed
 * in.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

class PanelFocusListener extends FocusAdapter {
	final AggregationPane panel;

	PanelFocusListener(AggregationPane panel) {
		this.panel = panel;
	}

	@Override
	public void focusGained(FocusEvent e) {
		panel.builder.refresh();
	}
}
