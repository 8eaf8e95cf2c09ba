/*
 * Each selection of the button simply calls the tab's openHistory; the listener holds no state
 * beyond the tab it was made for.
 */
package t3.eldanex.gui.sqltab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** The Query history button: opens the history of the SQL queries run. */
final class HistoryButtonListener extends SelectionAdapter {

	private final SqlTab tab;

	HistoryButtonListener(SqlTab tab) {
		this.tab = tab;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		tab.openHistory();
	}
}
