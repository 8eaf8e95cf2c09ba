/*
 * Immutable value that pairs selected row indices with one column index, both in data-source
 * order. fromModel turns a TableSelection into indices through a ColumnSorter, and toModel turns
 * indices back into rows and a column model, dropping anything the sorter cannot find.
 */
package app.utils.docsview.tableview;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import t3.utils.tablecolumns.ColumnModel;
import t3.utils.tablecolumns.ColumnSorter;
import t3.utils.tablecolumns.TableSelection;

/** Selection of rows and a column in the data table. */
public class DataSourceSelection {

  private final ImmutableList<Integer> rowIndices;
  private final int columnIndex;

  public DataSourceSelection(Collection<Integer> rowIndices, int columnIndex) {
    // ImmutableList.copyOf makes a defensive copy, so later changes to the caller's collection do
    // not reach this selection; null elements cause a NullPointerException.
    this.rowIndices = ImmutableList.copyOf(rowIndices);
    this.columnIndex = columnIndex;
  }

  public int getColumnIndex() {
    return columnIndex;
  }

  public List<Integer> getRowIndices() {
    // Returns a fresh mutable copy, so edits by the caller never change this selection.
    return Lists.newArrayList(rowIndices);
  }

  @Override
  public String toString() {
    return "DataSourceSelection{" +
        "rowIndices=" + rowIndices +
        ", columnIndex=" + columnIndex +
        '}';
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }

    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    DataSourceSelection that = (DataSourceSelection) o;
    if (!Objects.equals(rowIndices, that.rowIndices)) {
      return false;
    }
    return columnIndex == that.columnIndex;
  }

  @Override
  public int hashCode() {
    // The hash depends on row order, just as equals does: the same rows in a different order are
    // neither equal nor hashed alike.
    int result = rowIndices.hashCode();
    result = 31 * result + columnIndex;
    return result;
  }

  public DataSourceSelection withColumnIndex(int index) {
    return new DataSourceSelection(rowIndices, index);
  }

  public DataSourceSelection withRowIndices(Collection<Integer> indices) {
    return new DataSourceSelection(indices, columnIndex);
  }

  public static DataSourceSelection empty() {
    // -1 marks "no column", the same value fromModel uses when the selection has none.
    return new DataSourceSelection(Lists.newArrayList(), -1);
  }

  public static DataSourceSelection fromModel(
      ColumnSorter<?> sorter,
      TableSelection tableSelection) {
    // A missing column becomes -1. Rows for which the sorter reports a negative index are dropped,
    // so the result can hold fewer rows than the model selection.
    int columnIndex = tableSelection.getColumn().map(sorter::getColumnIndex).orElse(-1);
    List<Integer> rowIndices = tableSelection.getRows().stream()
        .map(sorter::getRowIndex).filter(idx -> idx >= 0)
        .collect(Collectors.toList());

    return new DataSourceSelection(rowIndices, columnIndex);
  }

  public TableSelection toModel(ColumnSorter<?> sorter) {
    // An unknown column index, such as -1, gives a null column model, and rows the sorter cannot
    // find are left out.
    ColumnModel model = sorter.findColumn(getColumnIndex()).orElse(null);
    List<?> rows = getRowIndices().stream()
        .map(idx -> sorter.findRow(idx).orElse(null))
        .filter(Objects::nonNull).collect(Collectors.toList());

    return new TableSelection(rows, model);
  }

  public static DataSourceSelection ofSingle(final int rowIndex,
      final int columnIndex) {
    return new DataSourceSelection(
        Lists.newArrayList(rowIndex), columnIndex);
  }
}
