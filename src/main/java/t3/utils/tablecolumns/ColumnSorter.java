package t3.utils.tablecolumns;

import java.util.Optional;

/**
 * Maps between the model and the table positions of a sorted table: rows and columns by their
 * index in the table as it is shown.
 *
 * @param <T> the type of the rows
 */
public interface ColumnSorter<T> {

    /** The shown index of the column, or -1 when it is not shown. */
    int getColumnIndex(ColumnModel column);

    /** The shown index of the row, or -1 when it is not shown. */
    int getRowIndex(Object row);

    /** The column shown at the index. */
    Optional<ColumnModel> findColumn(int index);

    /** The row shown at the index. */
    Optional<T> findRow(int index);
}
