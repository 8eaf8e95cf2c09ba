package app.utils.docsview.tableview;

import java.util.Optional;

/**
 * A column the table's rows can be sorted by.
 */
public interface ColumnInfo {

	/** The column name (the field name of a data column). */
	String getName();

	/** Whether the column shows the documents' ids or a field. */
	SortColumn getColumnType();

	/** The column's value in the row: the field's node, empty when the row lacks the field. */
	Optional findValue(DocumentWrapper row);
}
