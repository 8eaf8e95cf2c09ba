/*
 * Forwards each selection of its tree column to the owning IndexManagerTab's onSortColumn, passing
 * the column given at construction and ignoring the SelectionEvent's contents.
 */
package t3.eldanex.gui.index;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.TreeColumn;

/*
 * Control listener for sorting columns.
 */
class ColumnSortListener extends SelectionAdapter {
	final IndexManagerTab owner;
	final TreeColumn column;

	ColumnSortListener(IndexManagerTab owner2, TreeColumn column2) {
		super();
		this.owner = owner2;
		this.column = column2;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.onSortColumn(column);
	}
}
