package app.utils.docsview;

/**
 * What a documents view shows the results of.
 */
public enum DocumentsViewType {

	/** The results of an SQL query of the SQL tab. */
	SQL_QUERY
}
