/*
 * Selection listener that re-shows the host view's plan at execution-stats verbosity.
 */
package t3.utils.explain.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import com.mongodb.ExplainVerbosity;

/**
 * A {@link SelectionAdapter} which triggers execution stats.
 */
class ExecutionStatsListener extends SelectionAdapter {
	final ExplainView h;

	ExecutionStatsListener(ExplainView host) {
	h = host;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// Passes the host's own currentPlan back, so only the verbosity changes.
		h.setPlan(h.currentPlan, ExplainVerbosity.EXECUTION_STATS);
	}
}
