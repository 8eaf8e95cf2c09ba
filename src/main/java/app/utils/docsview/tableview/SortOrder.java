/*
 * With Natural, applyViewState marks no header as sorted.
 */
package app.utils.docsview.tableview;

/**
 * The order of the table's rows by the sorted column; {@link #Natural} is the order the documents
 * were read in.
 */
public enum SortOrder {

	Ascending,

	Descending,

	Natural
}
