/*
 * Gaining focus sets the tab's activeTab field to the results level; nothing in this listener sets
 * it back when focus leaves.
 */
package t3.eldanex.gui.sqltab;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

import t3.utils.gui.TabLevel;

/** Focus in the results folder makes the tab commands act on the result sub-tabs. */
final class ResultsFocusListener extends FocusAdapter {

	private final SqlTab tab;

	ResultsFocusListener(SqlTab tab) {
		this.tab = tab;
	}

	@Override
	public void focusGained(FocusEvent e) {
		tab.activeTab = TabLevel.RESULTS_TAB;
	}
}
