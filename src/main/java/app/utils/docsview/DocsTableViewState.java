/*
 * Holds a table view's column visibility and sort choice in plain mutable fields. withSort returns
 * a new state and leaves this one unchanged, while reset and setShowAllColumns change this state
 * in place.
 */
package app.utils.docsview;

import app.utils.docsview.tableview.DocsTableColumn;
import app.utils.docsview.tableview.SortColumn;
import app.utils.docsview.tableview.SortOrder;

/**
 * What the user changed in a table view of documents: whether all field columns are shown and the
 * column the rows are sorted by. {@link #reset()} returns to the defaults.
 */
public class DocsTableViewState {

	private boolean showAllColumns;

	private String sortFieldName;

	/**
	 * Data with Natural order is the unsorted default, and reset restores it.
	 */
	private SortColumn sortColumn = SortColumn.Data;

	private SortOrder sortOrder = SortOrder.Natural;

	public boolean isShowAllColumns() {
		return showAllColumns;
	}

	public void setShowAllColumns(boolean showAllColumns) {
		this.showAllColumns = showAllColumns;
	}

	/** The name of the column the rows are sorted by; null when none is. */
	public String getSortFieldName() {
		return sortFieldName;
	}

	public SortColumn getSortColumn() {
		return sortColumn;
	}

	public SortOrder getSortOrder() {
		return sortOrder;
	}

	/** A copy of this state with the rows sorted by the column in this order. */
	public DocsTableViewState withSort(String fieldName, SortColumn column, SortOrder order) {
		// Only the show-all flag is carried over and all three sort fields are replaced, so a null
		// field name gives a state sorted by no named column.
		DocsTableViewState state = new DocsTableViewState();
		state.showAllColumns = showAllColumns;
		state.sortFieldName = fieldName;
		state.sortColumn = column;
		state.sortOrder = order;
		return state;
	}

	/** Whether a click on the column's header edits its cells rather than sorting by it. */
	public boolean isEditableColumn(DocsTableColumn column) {
		// The answer comes from the column itself; this state plays no part in it.
		return column.isEditable();
	}

	/** Returns to the defaults. */
	public void reset() {
		showAllColumns = false;
		sortFieldName = null;
		sortColumn = SortColumn.Data;
		sortOrder = SortOrder.Natural;
	}
}
