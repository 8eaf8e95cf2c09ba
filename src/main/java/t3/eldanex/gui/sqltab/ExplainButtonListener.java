/*
 * Forwards each selection of the Explain button to the tab's explainQuery; the listener keeps no
 * state beyond the tab.
 */
package t3.eldanex.gui.sqltab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** The Explain button: explains the selection or the statement at the caret. */
final class ExplainButtonListener extends SelectionAdapter {

	private final SqlTab tab;

	ExplainButtonListener(SqlTab tab) {
		this.tab = tab;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		tab.explainQuery();
	}
}
