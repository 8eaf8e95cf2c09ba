/*
 * Names each kind of tab that owns saved queries and history, with the label shown in dialog
 * titles, such as "SQL Query History" or "Collection Tab Queries". getQueryType maps a kind to the
 * ItemKind of its entries.
 */
package t3.utils.saved.ui.dialog;

import t3.utils.querypanel.ItemKind;

/**
 * The kind of tab a saved query belongs to and is opened from.
 */
public enum ResourceLocation {

	INTELLI_SHELL("IntelliShell"),

	COLLECTION_TAB("Collection Tab"),

	SQL_TAB("SQL Query"),

	AGGREGATION_EDITOR("Aggregation Editor"),

	/** The query that narrows the documents a search tab searches. */
	EXPORT_QUERY_TAB("Search"),

	/** The saved-resources pane, not a tab: where accepted shares land. */
	MY_RESOURCES("My Resources");

	private final String tabName;

	ResourceLocation(String tabName) {
		this.tabName = tabName;
	}

	/**
	 * Returns the display name of the tab kind.
	 */
	public String getTabName() {
		return tabName;
	}

	/** What the tabs of a kind save and run: a query, an SQL query, a script or a pipeline. */
	public static ItemKind getQueryType(ResourceLocation location) {
		// Only three kinds have their own ItemKind; COLLECTION_TAB, EXPORT_QUERY_TAB and
		// MY_RESOURCES fall to QUERY. A null location makes the switch throw NullPointerException.
		return switch (location) {
			case SQL_TAB -> ItemKind.SQL_QUERY;
			case INTELLI_SHELL -> ItemKind.SCRIPT;
			case AGGREGATION_EDITOR -> ItemKind.PIPELINE;
			default -> ItemKind.QUERY;
		};
	}
}
