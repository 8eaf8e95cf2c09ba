/*
 * Extends the aggregation documents view only to tie it to the output panel that made it; every
 * constructor argument except the panel goes unchanged to AggregationDocsView.
 */
package t3.eldanex.gui.aggregation;

import com.mongodb.client.MongoCursor;

import org.eclipse.swt.widgets.Composite;

import t3.utils.query.spec.AggregationSpec;
import t3.utils.store.display.DisplaySettings;

/**
 * The documents view an output panel shows its results in; the panel that made it is kept so
 * that refreshing the view refreshes the panel's state.
 */
class ResultsPanelImpl extends AggregationDocsView {
	final OutputPanel panel;

	ResultsPanelImpl(OutputPanel panel, Composite parent, AggregationSpec spec, AggregationSpec secondarySpec,
			MongoCursor cursor, AggregationController builder, Runnable refreshCallback,
			DisplaySettings displaySettings, int pageSize) {
		super(parent, spec, secondarySpec, cursor, builder, refreshCallback, displaySettings, pageSize);
		this.panel = panel;
	}

	@Override
	public void refresh() {
		// The view reruns its own query first, and the panel refreshes its state after it.
		super.refresh();
		panel.refresh();
	}
}
