/*
 * Lists the limited-feature notices, each carrying a fixed text that getDescription returns
 * unchanged.
 */
package t3.eldanex.gui.notices;

/**
 * Notices that explain why a feature is limited where it is shown; each has a help text.
 */
public enum FeatureNotices {

	/** Some editor features of the script shell are off in this editor. */
	INTELLISHELL_EDITOR_FEATURES("Some editor features are not available with this shell.");

	private final String description;

	FeatureNotices(String description) {
		this.description = description;
	}

	/**
	 * Returns the general explanation of the notice.
	 */
	public String getDescription() {
		return description;
	}
}
