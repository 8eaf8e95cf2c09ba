/*
 * Any selection in the results folder, whichever sub-tab it is, makes the tab refresh its action
 * states.
 */
package t3.eldanex.gui.sqltab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** Another result sub-tab brings the window's menus in line (e.g. export). */
final class ResultsTabChangeListener extends SelectionAdapter {

	private final SqlTab tab;

	ResultsTabChangeListener(SqlTab tab) {
		this.tab = tab;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		tab.refreshActionStates();
	}
}
