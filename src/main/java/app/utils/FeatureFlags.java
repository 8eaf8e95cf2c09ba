/*
 * Build-fixed on/off switches, each set by its constructor argument and read through isEnabled.
 * FeatureFlags2 consults ACCESS_MANAGER when choosing the licence in force and ROBO for
 * isRestricted.
 */
package app.utils;

/**
 * Development and rollout switches. Each switch is fixed in this build: nothing outside the code
 * (setting, property, file) turns one on or off. Switches for test automation or unfinished work
 * are off.
 */
public enum FeatureFlags {

	/** Sign-in through an organisation's access-manager server, offered in the activation wizard. */
	ACCESS_MANAGER(true),
	AI_HELPER_GLOBAL(true),
	AI_HELPER_LANGCHAIN4J_MIGRATION(true),
	AI_HELPER_PLUS(true),
	/** Test-automation hook that hides banners and tutorials and skips the EULA; always off. */
	AUTOMATION_ACCESSIBILITY(false),
	BOOKMARK_MANAGER_TAB(true),
	GIT_INTEGRATION(false),
	ITEM_ALIASES(true),
	ITEM_ANNOTATIONS(true),
	ITEM_LABELS(false),
	PUSH_NOTIFICATIONS(true),
	/** The reduced, free flavour of the program (other toolbar and menus); off. */
	ROBO(false),
	SHAREABLE_TASKS(true),
	STARRED_ITEMS(true),
	BUNDLED_MCP_SERVER(true),
	TEAM_SHARING(true),
	TEAM_SHARING_COPY_CONNECTION_PASSWORD(false);

	/**
	 * Set once by the constructor. Changing a switch means editing its argument above.
	 */
	private final boolean enabled;

	FeatureFlags(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * The product name shown in messages.
	 */
	public static String productName() {
		// Delegates so that the name is defined in one place, FeatureFlags2's PRODUCT_NAME.
		return FeatureFlags2.getProductName();
	}
}
