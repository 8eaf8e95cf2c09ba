/*
 * Lists the preference pages in a fixed order, each with the title it is shown under; toString
 * returns that title, so a list or combo showing the constants displays page titles rather than
 * constant names.
 */
package t3.utils.gui.dialogs.prefs.topics;

/**
 * The pages of the preferences, each with the title it is shown under. Callers name the page a
 * preferences dialog should open at (see {@code t3.utils.gui.proxy.HelpDispatcher}).
 */
public enum HelpTopic {

	GENERAL("General"),
	PROFILE_AND_LICENSE("Profile & License"),
	NETWORK("Network"),
	AIHELPER("AI Helper"),
	COLLECTION_HISTORY("Collection History"),
	TREE_VIEW("Tree View"),
	TABLE_VIEW("Table View"),
	JSON_VIEW_EDITORS("JSON View & Editors"),
	COLORS("Colors");

	private final String displayString;

	HelpTopic(String displayString) {
		this.displayString = displayString;
	}

	/** The page title. */
	public String getDisplayString() {
		return displayString;
	}

	@Override
	public String toString() {
		return displayString;
	}
}
