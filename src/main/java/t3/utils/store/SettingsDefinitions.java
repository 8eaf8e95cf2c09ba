/*
 * Holds the fixed list of preference names that count as user settings, kept apart from state the
 * program records about itself. Code that resets preferences walks this list to know which values
 * to reset. A name left out of the list is not treated as a setting.
 */
package t3.utils.store;

import java.util.List;

/**
 * The names of the {@link AppPreferences} values the user sets in the preferences, as opposed to
 * state the program keeps (sizes, counters, install and licence data). Resetting the preferences
 * resets exactly these.
 */
public final class SettingsDefinitions {

	/**
	 * List.of gives an unmodifiable list that rejects nulls, so a null constant here would make
	 * the class fail to load; callers iterate in this order.
	 */
	private static final List<String> PREFERENCES = List.of(
			AppPreferences.THEME_NAME,
			AppPreferences.TOOLBAR_ICON_SIZE,
			AppPreferences.TOOLBAR_TEXT_SHOWN,
			AppPreferences.QUICKSTART_ENABLED,
			AppPreferences.SHOW_WHATS_NEW,
			AppPreferences.SHOW_COLLECTION_IN_TITLE,
			AppPreferences.DEFAULT_VIEW,
			AppPreferences.DEFAULT_RESULT_VIEW,
			AppPreferences.DEFAULT_PAGE_SIZE,
			AppPreferences.BATCH_SIZE,
			AppPreferences.ID_GENERATION_TYPE,
			AppPreferences.ZONE_ID,
			AppPreferences.SHOW_QUERY_OPTIONS,
			AppPreferences.AUTO_SUGGEST,
			AppPreferences.AUTO_EXECUTE,
			AppPreferences.REFRESH_ON_RESTORE,
			AppPreferences.SQL_AUTO_PROPOSALS,
			AppPreferences.SHOW_ON_STARTUP,
			AppPreferences.AUTO_CREATE_CONNECTION,
			AppPreferences.SHOW_TYPE_ICONS_TREE_VIEW,
			AppPreferences.SHOW_TYPE_COLORS_TREE_VIEW,
			AppPreferences.NUM_CHILDREN_TREE_VIEW,
			AppPreferences.SHOW_FUNCTIONS_IN_CONNECTION_TREE,
			AppPreferences.SHOW_USERS_IN_CONNECTION_TREE,
			AppPreferences.SHOW_ROLES_IN_CONNECTION_TREE,
			AppPreferences.SAVE_APPLICATION_STATE,
			AppPreferences.CHECK_FOR_UPDATES,
			AppPreferences.SEND_ANONYMOUS_TELEMETRY_DATA,
			AppPreferences.AI_HELPER_ENABLED,
			AppPreferences.AUTO_SCAN,
			AppPreferences.PURGE_BY_SIZE_ENABLED,
			AppPreferences.SIZE_LIMIT,
			AppPreferences.PURGE_BY_DATE_ENABLED,
			AppPreferences.DATE_LIMIT,
			AppPreferences.CLEARING_ON_EXIT,
			AppPreferences.CLEARING_ON_START,
			AppPreferences.CACHE_DELETABLE);

	/**
	 * No instances: the class only holds the list.
	 */
	private SettingsDefinitions() {
	}

	/** The preference names; the list cannot be changed. */
	public static List getPreferencesList() {
		// Returned as a raw List, so callers get Object elements and cast them to String
		// themselves; the same instance comes back each time, and any change throws
		// UnsupportedOperationException.
		return PREFERENCES;
	}
}
