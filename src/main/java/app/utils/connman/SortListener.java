/*
 * Header click handler bound to one column: it has the owner's sorter sort by that column, mirrors
 * the sorter's state in the tree header, refreshes the viewer and saves the state.
 */
package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.TreeColumn;

/**
 * Sorts the tree by a column when its header is clicked (again: the other way round), and saves
 * the order in the preferences.
 */
class SortListener extends SelectionAdapter {

	final ConnectionTree owner;
	final SortColumn column;
	final TreeColumn treeColumn;

	SortListener(ConnectionTree owner, SortColumn column, TreeColumn treeColumn) {
		this.owner = owner;
		this.column = column;
		this.treeColumn = treeColumn;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.sorter.sortBy(column);
		owner.getTree().setSortColumn(treeColumn);
		// The direction is read after sortBy, so the header arrow shows the direction the sorter
		// just chose.
		owner.getTree().setSortDirection(owner.sorter.direction());
		owner.getViewer().refresh();
		owner.saveSortState();
	}
}
