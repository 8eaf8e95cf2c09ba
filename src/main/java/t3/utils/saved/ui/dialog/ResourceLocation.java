package t3.utils.saved.ui.dialog;

/**
 * The kind of tab a saved query belongs to and is opened from.
 */
public enum ResourceLocation {

	INTELLI_SHELL("IntelliShell"),

	COLLECTION_TAB("Collection Tab"),

	SQL_TAB("SQL Query"),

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
}
