/*
 * Maps each column of the collection-name mapping table to its SQL name, so queries are built from
 * the enum and not from literal strings.
 */
package app.history.store.model;

/**
 * Columns of the {@code collection_name_mapping} table, which maps collection names to the
 * generated names of their history tables.
 */
public enum CollectionColumn {
	/**
	 * Use columnName() in SQL; the constants' Java names are in camel case and differ from the
	 * column names.
	 */
	collectionName("collection_name"),
	collectionId("collection_id"),
	collectionSummaryId("collection_summary_id");

	private final String columnName;

	CollectionColumn(String columnName) {
		this.columnName = columnName;
	}

	/** The column's name in SQL. */
	public String columnName() {
		return columnName;
	}
}
