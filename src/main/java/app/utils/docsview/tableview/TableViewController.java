/*
 * Owns the column grid and a TableModel that is replaced on every show, while the view state (sort
 * field and order) carries from one model to the next. A header click reaches the column's
 * ColumnSortAction. Sorting and clearSort both end in applyViewState, which re-sorts the model's
 * rows through RowSorter, gives them to the grid and marks the sorted header. Menu and shortcut
 * commands act on the grid directly or walk up the widget tree to the enclosing documents view.
 */
package app.utils.docsview.tableview;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

import com.google.common.collect.Iterables;

import app.utils.docsview.AbstractDocumentsView;
import app.utils.docsview.DocViewOptions;
import app.utils.docsview.DocsTableViewState;
import t3.utils.tablecolumns.ColumnController;
import t3.utils.tablecolumns.ColumnModel;
import t3.utils.tablecolumns.LabelProvider;
import t3.utils.tablecolumns.TableSelection;

/**
 * Runs the documents table: fills the grid with a row per document and a column per field, sorts
 * the rows by the column whose header is clicked and keeps that sort for the next documents.
 */
public class TableViewController {

	/** Told of a changed view state (a new sort). */
	interface ViewStateListener {
		void onViewStateChanged(DocsTableViewState state);
	}

	final ColumnController grid;

	TableModel model;

	/**
	 * Bound once to applyViewState; clearSort goes through it.
	 */
	final ViewStateListener viewStateListener = this::applyViewState;

	final SelectionToggle selectionToggle;

	/**
	 * Maps each grid column model to its SWT column. Insertion order keeps the field order that
	 * show returns.
	 */
	private final Map<ColumnModel, TableColumn> tableColumns = new LinkedHashMap<>();

	/** The width a column hidden by {@link #toggleColumn()} had. */
	private static final String HIDDEN_WIDTH = "hiddenWidth";

	private boolean embeddedFieldsExpanded;

	TableViewController(ColumnController grid, SelectionToggle selectionToggle) {
		this.grid = grid;
		this.selectionToggle = selectionToggle;
		// When no values are selected, the supplier gives null rather than an empty list.
		DragSource source = new DragSource(grid.getTable(), DND.DROP_COPY | DND.DROP_MOVE);
		source.setTransfer(TextTransfer.getInstance());
		source.addDragListener(new DragHandler(this, () -> {
			List<Object> values = getSelectedValues();
			return values.isEmpty() ? null : values;
		}));
		// An empty model with a default view state, so a sort state exists before the first show.
		model = new TableModel(List.of(), List.of(), new DocsTableViewState());
		grid.addTableListener(new ColumnController.TableListener() {
			@Override
			public void onHeaderClicked(ColumnModel column) {
				((DocumentColumn) column).headerClicked();
			}
		});
	}

	/**
	 * Shows the rows with a column per field name, labelled by its provider, sorted as before.
	 *
	 * @return the table's columns, in the order of the field names
	 */
	public List<TableColumn> show(List<DocumentWrapper> rows, Map<String, LabelProvider> fields) {
		// The input is emptied and all columns removed, so the grid is rebuilt from nothing for
		// the new set of fields.
		grid.setInput(List.of());
		grid.removeAllColumns();
		tableColumns.clear();
		List<DocumentColumn> columns = new ArrayList<>();
		fields.forEach((name, labels) -> columns.add(new DocumentColumn(name, labels)));
		// The new model keeps the sort chosen before. If no column carries the sorted field any
		// more, the rows are still sorted by that name but no header is marked.
		model = new TableModel(rows, columns, model.getViewState());
		for (DocumentColumn column : columns) {
			column.setModel(model);
			// The column serves as both the action's column and its ColumnInfo; the action gets
			// the view state as it is when show runs.
			column.setEditCallbacks(new ColumnSortAction(this, model.getViewState(), column, column));
			tableColumns.put(column, grid.addColumn(column));
		}
		// Sorts the rows and sets them as the grid's input; show sets no rows before this call.
		applyViewState(model.getViewState());
		// GTK sizes new columns only when the table is allocated again: a table whose size does not
		// change afterwards (the aggregation editor's output panes) would show no rows.
		Table table = grid.getTable();
		org.eclipse.swt.graphics.Point size = table.getSize();
		table.setSize(size.x, size.y + 1);
		table.setSize(size);
		return new ArrayList<>(tableColumns.values());
	}

	/**
	 * The selected values: while values are selected, the field nodes of the focused column in the
	 * selected rows that have the field; none otherwise.
	 */
	public List<Object> getSelectedValues() {
		TableSelection selection = grid.getSelection();
		// For example, three selected rows of which two have the field give two nodes.
		if (!selectionToggle.isSelected() || selection.getColumn().isEmpty()) {
			return List.of();
		}
		String field = selection.getColumn().get().getName();
		return selection.getRows().stream().map(row -> ((DocumentWrapper) row).getDocument().getChild(field))
				.filter(Objects::nonNull).collect(Collectors.toList());
	}

	/** The documents view whose commands the table's menu and shortcuts run: the one it lies in. */
	public AbstractDocumentsView getActions() {
		Composite parent = grid.getParent();
		// Walks up the parent widgets; the result is null when no documents view encloses the
		// grid.
		while (parent != null && !(parent instanceof AbstractDocumentsView)) {
			parent = parent.getParent();
		}
		return (AbstractDocumentsView) parent;
	}

	/** What the selection allows, as the documents view tells it, with the table's focused column. */
	public DocViewOptions getSelectionState() {
		DocViewOptions state = getActions().getSelectionState();
		state.setSelectedColumn(getFocusedColumn().orElse(null));
		return state;
	}

	/** The field of the focused column (of the cell last clicked), if any. */
	public Optional<String> getFocusedColumn() {
		return grid.getSelection().getColumn().map(ColumnModel::getName);
	}

	public Shell getShell() {
		return grid.getShell();
	}

	/** Steps into the selected cell ({@code true}) or column, as the View menu's step items do. */
	void stepInto(boolean cell) {
		if (cell) {
			getActions().enableTreeFilter();
		} else {
			getActions().disableTreeFilter();
		}
	}

	void stepOut() {
		getActions().restoreDefaultView();
	}

	/** Hides the focused column, or shows it again at the width it had. */
	void toggleColumn() {
		grid.getSelection().getColumn().map(tableColumns::get).ifPresent(column -> {
			// A width of 0 marks a hidden column. For example, a width of 150 is saved under
			// HIDDEN_WIDTH and set to 0, and the next toggle restores 150. A column of width 0
			// with nothing saved stays hidden.
			if (column.getWidth() > 0) {
				column.setData(HIDDEN_WIDTH, column.getWidth());
				column.setWidth(0);
			} else if (column.getData(HIDDEN_WIDTH) instanceof Integer width) {
				column.setWidth(width);
			}
		});
	}

	/** Expands the embedded fields of the shown documents, or collapses them when expanded. */
	void toggleEmbeddedFields() {
		// The flag starts false and flips first, so the first call expands; it only tracks toggles
		// made through this method.
		embeddedFieldsExpanded = !embeddedFieldsExpanded;
		if (embeddedFieldsExpanded) {
			getActions().expandEmbeddedFields();
		} else {
			getActions().collapseEmbeddedFields();
		}
	}

	void selectAll() {
		grid.getTable().selectAll();
	}

	void navigateToFirstRow() {
		navigateToRow(0);
	}

	void navigateToLastRow() {
		// With no rows this passes -1, which navigateToRow ignores.
		navigateToRow(model.getCurrentRows().size() - 1);
	}

	private void navigateToRow(int index) {
		if (index >= 0 && index < model.getCurrentRows().size()) {
			grid.setSelection(new TableSelection(List.of(model.getCurrentRows().get(index)),
					grid.getSelection().getColumn().orElse(null)));
		}
	}

	void navigateToFirstColumn() {
		// Keeps the selected rows and moves the focus to the first grid column; the column is null
		// when the grid has none.
		grid.setSelection(grid.getSelection().withColumn(Iterables.getFirst(grid.getColumns(), null)));
	}

	void navigateToLastColumn() {
		grid.setSelection(grid.getSelection().withColumn(Iterables.getLast(grid.getColumns(), null)));
	}

	/** Shows the rows in the natural order again. */
	void clearSort() {
		// Passing null with Natural makes sortBy fall back to a data column.
		viewStateListener.onViewStateChanged(model.sortBy(null, SortOrder.Natural));
	}

	/** Opens the editor of the column's cell in the first selected row. */
	void editColumn(ColumnModel field, DocsTableColumn column) {
		grid.getSelection().getRows().stream().findFirst()
				.ifPresent(row -> grid.getViewer().editElement(row, grid.getTable().indexOf(tableColumns.get(field))));
	}

	/** Sorts the rows as the state says, shows them and marks the sorted column's header. */
	private void applyViewState(DocsTableViewState state) {
		// The state is stored before sorting, because RowSorter is given the model and
		// getSortedColumn reads the stored state.
		model.setViewState(state);
		RowSorter.applySorting(model, state.getSortFieldName());
		grid.setInput(model.getCurrentRows());
		Table table = grid.getTable();
		TableColumn sorted = model.getSortedColumn().map(tableColumns::get).orElse(null);
		table.setSortColumn(sorted);
		// No header arrow is shown without a sorted column; otherwise Ascending shows an up arrow
		// and any other order a down arrow.
		table.setSortDirection(sorted == null ? SWT.NONE
				: state.getSortOrder() == SortOrder.Ascending ? SWT.UP : SWT.DOWN);
	}
}
