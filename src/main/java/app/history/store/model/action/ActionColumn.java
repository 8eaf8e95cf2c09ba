/*
 * Maps each column of a per-collection history table to its SQL name; use columnName(), not the
 * constant's Java name, when building SQL.
 */
package app.history.store.model.action;

/**
 * Columns of a per-collection history table (one row per document an action changed).
 */
public enum ActionColumn {
	actionId("action_id"),
	documentId("document_id"),
	time("time"),
	dataType("data_type"),
	data("data"),
	documentIdTyped("document_id_typed");

	private final String columnName;

	ActionColumn(String columnName) {
		this.columnName = columnName;
	}

	/** The column's name in SQL. */
	public String columnName() {
		return columnName;
	}
}
