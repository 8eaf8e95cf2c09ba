/*
 * A two-valued column kind; DocumentColumn picks Id only for the field named _id.
 */
package app.utils.docsview.tableview;

/**
 * What a table column shows: the document id or a field of the documents.
 */
public enum SortColumn {

	/** The column of the documents' ids. */
	Id,

	/** A column of a document field. */
	Data;

	public boolean isIdColumn() {
		return this == Id;
	}

	public boolean isDataColumn() {
		return this == Data;
	}
}
