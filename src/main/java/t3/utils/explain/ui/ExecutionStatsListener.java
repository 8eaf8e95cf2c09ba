package t3.utils.explain.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.explain.ExplainVerbosity;

/**
 * A {@link SelectionAdapter} which triggers execution stats.
 */
class ExecutionStatsListener extends SelectionAdapter {
	final PanelHost h;

	ExecutionStatsListener(PanelHost host) {
	h = host;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// This uses the plan held by the host when the event fires and asks again with
		// execution-stats verbosity.
		h.explain(h.executionPlan, ExplainVerbosity.EXECUTION_STATS);
	}
}
