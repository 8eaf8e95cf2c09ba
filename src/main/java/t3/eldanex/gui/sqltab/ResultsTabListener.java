/*
 * Only a selection of the tab's resultTab item shows the query results; selections of other items
 * in the same folder are ignored.
 */
package t3.eldanex.gui.sqltab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** Selecting the Result sub-tab shows the results of the statement run last. */
final class ResultsTabListener extends SelectionAdapter {

	private final SqlTab tab;

	ResultsTabListener(SqlTab tab) {
		this.tab = tab;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		if (e.item == tab.resultTab) {
			tab.showQueryResults();
		}
	}
}
