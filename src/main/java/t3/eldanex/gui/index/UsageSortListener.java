/*
 * Reports a click on the usage column header to the tab's onSortColumn, passing the column it was
 * built for and leaving the ordering itself to the tab.
 */
package t3.eldanex.gui.index;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.TreeColumn;

/*
 * Sorts the index manager by the usage column.
 */
class UsageSortListener extends SelectionAdapter {
	final IndexManagerTab owner;
	final TreeColumn column;

	UsageSortListener(IndexManagerTab owner, TreeColumn column) {
		this.owner = owner;
		this.column = column;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.onSortColumn(column);
	}
}
