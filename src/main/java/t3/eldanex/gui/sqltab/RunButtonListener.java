/*
 * Each selection of the Run button calls the tab's runQuery; the listener holds no state beyond
 * that tab.
 */
package t3.eldanex.gui.sqltab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** The Run button: runs the selection or the statement at the caret. */
final class RunButtonListener extends SelectionAdapter {

	private final SqlTab tab;

	RunButtonListener(SqlTab tab) {
		this.tab = tab;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		tab.runQuery();
	}
}
