/*
 * Quickstart checklist features, each with the text shown for it. FeatureEventMap maps reported
 * events onto these constants, and values() returns them in the order declared here.
 */
package t3.eldanex.gui.quickstart;

/**
 * The features on the quickstart page's checklist. A feature counts as tried once the user has
 * used it (see {@link FeatureEventMap}); the set of tried features is kept by
 * {@code t3.utils.progress.ProgressTracker}.
 */
public enum FeatureEvent {

	QUERY("Run a find query"),
	QUERY_CODE("Generate query code"),
	VISUAL_EXPLAIN("Explain a query"),
	SQL_QUERY("Query with SQL"),
	INTELLISHELL("Open IntelliShell"),
	SEARCH("Search across collections"),
	BULK_UPDATE("Update many documents at once"),
	INDEX_MANAGER("Create an index"),
	BOOKMARKS("Bookmark a query"),
	TASKS("Run a task"),
	DATA_COMPARE("Compare two collections"),
	DATA_MASKING("Mask data"),
	SQL_MIGRATION("Migrate from or to SQL");

	private final String description;

	FeatureEvent(String description) {
		this.description = description;
	}

	/** The checklist text. */
	public String getDescription() {
		return description;
	}
}
