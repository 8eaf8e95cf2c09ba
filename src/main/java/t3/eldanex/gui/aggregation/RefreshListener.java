/*
 * Reruns the results view's query on each button selection by calling its refresh, which
 * subclasses such as ResultsPanelImpl extend.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The results view's Refresh button: runs the view's query again.
 */
class RefreshListener extends SelectionAdapter {
	final AggregationDocsView view;

	RefreshListener(AggregationDocsView view) {
		this.view = view;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		view.refresh();
	}
}
