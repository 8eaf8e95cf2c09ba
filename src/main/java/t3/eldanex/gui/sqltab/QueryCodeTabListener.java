/*
 * Updates the query code view only when the newly selected item is the CTabItem whose control is
 * that view; selections of other sub-tabs are ignored.
 */
package t3.eldanex.gui.sqltab;

import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** Selecting the Query Code sub-tab brings its code up to date. */
final class QueryCodeTabListener extends SelectionAdapter {

	private final SqlTab tab;

	QueryCodeTabListener(SqlTab tab) {
		this.tab = tab;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		if (e.item instanceof CTabItem item && item.getControl() == tab.queryCodeView) {
			tab.queryCodeView.updateCode();
		}
	}
}
