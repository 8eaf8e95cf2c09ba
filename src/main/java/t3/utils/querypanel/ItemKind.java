/*
 * Pairs each kind of saved item with a capitalized name for the start of labels and a lower-case
 * name for use within sentences. toString returns the lower-case one, so string formatting such as
 * %s uses it.
 */
package t3.utils.querypanel;

/**
 * What a tab kind saves and runs, as the query panel names it.
 */
public enum ItemKind {

	QUERY("Query", "query"),

	/**
	 * Both names keep SQL in capitals.
	 */
	SQL_QUERY("SQL query", "SQL query"),

	SCRIPT("Script", "script"),

	PIPELINE("Pipeline", "pipeline");

	private final String displayName;

	private final String inText;

	ItemKind(String displayName, String inText) {
		this.displayName = displayName;
		this.inText = inText;
	}

	/** The name at the start of a label, e.g. "Query preview". */
	public String getDisplayName() {
		return displayName;
	}

	/** The name within a sentence. */
	@Override
	public String toString() {
		return inText;
	}
}
