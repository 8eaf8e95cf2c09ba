/*
 * Wraps a TableViewState built from the rows and columns. The row lists (original and current) are
 * delegated to that state, while the view state (sort field and order) is kept here and replaced
 * as the user sorts. TableViewController creates a new model on every show and passes in the
 * previous view state, so a sort carries over to new documents.
 */
package app.utils.docsview.tableview;

import java.util.List;
import java.util.Objects;
import java.util.Optional;

import app.utils.docsview.DocsTableViewState;

/**
 * The rows (one {@link DocumentWrapper} per document, in load and in shown order) and the columns
 * of the documents table, with the view state that says how the rows are sorted.
 */
public class TableModel implements DocsTableModel {

	private final TableViewState state;

	private final List<DocumentColumn> columns;

	private DocsTableViewState viewState;

	TableModel(List<DocumentWrapper> documents, List<DocumentColumn> columns, DocsTableViewState viewState) {
		this.columns = columns;
		this.viewState = viewState;
		// The state starts with an empty data source selection. The columns are then handed to it
		// as its sortable columns, which getSelectedRows reads back.
		state = new TableViewState(this, documents, DataSourceSelection.empty());
		state.setSelectedRows(columns);
	}

	@Override
	public List<DocumentWrapper> getDocuments() {
		return state.getOriginalRows();
	}

	@Override
	public Optional<DocsTableColumn> getIdColumn() {
		// Gives the first column that reports itself as the id column, or empty when none does.
		return columns.stream().filter(DocsTableColumn::isDocumentIdColumn).map(c -> (DocsTableColumn) c).findFirst();
	}

	@Override
	public boolean isNested() {
		return false;
	}

	@Override
	public DocsTableViewState getViewState() {
		return viewState;
	}

	void setViewState(DocsTableViewState viewState) {
		this.viewState = viewState;
	}

	public TableViewState getState() {
		return state;
	}

	/** The columns the rows can be sorted by. */
	public List<ColumnInfo> getSelectedRows() {
		return state.getSelectedRows();
	}

	public List getOriginalRows() {
		return state.getOriginalRows();
	}

	public List getCurrentRows() {
		return state.getCurrentRows();
	}

	public void setCurrentRows(List rows) {
		state.setCurrentRows(rows);
	}

	/** The column the rows are sorted by; empty in the natural order. */
	Optional<DocsTableColumn> getSortedColumn() {
		// Natural order has no sorted column, whatever field name the state still holds.
		if (viewState.getSortOrder() == SortOrder.Natural) {
			return Optional.empty();
		}
		return columns.stream().filter(c -> Objects.equals(c.getName(), viewState.getSortFieldName()))
				.map(c -> (DocsTableColumn) c).findFirst();
	}

	/** The view state with the rows sorted by the named column (none: null) in this order. */
	DocsTableViewState sortBy(String name, SortOrder order) {
		// Unknown names, including the null that clearSort passes, default to a data column; for
		// example, sortBy("_id", Ascending) gives an Id sort.
		SortColumn column = columns.stream().filter(c -> c.getName().equals(name)).findFirst()
				.map(DocumentColumn::getSortColumn).orElse(SortColumn.Data);
		return viewState.withSort(name, column, order);
	}
}
