/*
 * Immutable value that holds the selected row elements and the column of the focused cell. The
 * constructor copies the rows into an immutable list, so later changes to the caller's list never
 * reach it, and a null column stands for no focused cell.
 */
package t3.utils.tablecolumns;

import java.util.List;
import java.util.Objects;
import java.util.Optional;

import com.google.common.collect.ImmutableList;

/**
 * What is selected in a table: the selected rows (row elements) and the column of the focused
 * cell, if any. Immutable; the {@code with...} methods give changed copies.
 */
public final class TableSelection {

	private final List<Object> rows;

	private final ColumnModel column;

	public TableSelection(List<?> rows, ColumnModel column) {
		// ImmutableList.copyOf throws NullPointerException on a null list or a null element, so
		// the rows can never hold nulls.
		this.rows = ImmutableList.copyOf(rows);
		this.column = column;
	}

	/** The selected row elements, in table order. */
	public List<Object> getRows() {
		return rows;
	}

	/** The column of the focused cell; empty when no cell is focused. */
	public Optional<ColumnModel> getColumn() {
		return Optional.ofNullable(column);
	}

	/** The same rows with the focus in {@code newColumn}. */
	public TableSelection withColumn(ColumnModel newColumn) {
		return new TableSelection(rows, newColumn);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof TableSelection)) {
			return false;
		}
		final TableSelection other = (TableSelection) o;
		// Equal when both hold the same rows in the same order and their columns are equal or both
		// null; hashCode uses the same two fields.
		return rows.equals(other.rows) && Objects.equals(column, other.column);
	}

	@Override
	public int hashCode() {
		return Objects.hash(rows, column);
	}
}
