/*
 * Runs an optional callback, then opens the query profiler of the owner's app window.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Context-menu "Query Profiler": records where it was opened from, then opens the query profiler.
 */
class QueryProfilerListener extends SelectionAdapter {
	final ConnectionSelection owner;
	final Runnable before;

	QueryProfilerListener(ConnectionSelection owner, Runnable before) {
		this.owner = owner;
		this.before = before;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		// before may be null, in which case only the profiler opens.
		if (before != null) {
			before.run();
		}
		owner.appWindow.openQueryProfiler();
	}
}
