/*
 * Forwards a selection event on its widget to the query bar's copyQuery().
 */
package t3.eldanex.gui.search;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Copies the query of the query bar to the clipboard.
 */
class CopyQueryListener extends SelectionAdapter {
	final QueryToolbar queryBar;

	CopyQueryListener(QueryToolbar bar) {
		this.queryBar = bar;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		queryBar.copyQuery();
	}
}
