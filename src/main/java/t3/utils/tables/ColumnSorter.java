package t3.utils.tables;

/**
 * Sorts the rows of a table by one of its columns, given by index.
 */
public interface ColumnSorter {

    /** Whether rows can be sorted by the column at this index. */
    boolean supportsSort(int column);

    /** Compares two rows by the column at this index, as a Comparator does. */
    int compare(int column, Object first, Object second);
}
