/*
 * Maps each licence-gated feature to the lowest Edition that includes it. The gate reads
 * minimumEnablingEdition and asks every edition a licence grants whether it includes that one.
 * getDisplayName turns the constant's name into the text of refusal messages, so renaming a
 * constant changes what users read.
 */
package app.utils;

import java.util.Locale;

/**
 * The features that a licence unlocks, each with the lowest edition that includes it. Whether a
 * feature can be used right now is answered by {@link FeatureFlags2}, from the licence in force.
 */
public enum Feature {

	// Free edition and up
	COLLECTION_TAB(Edition.FREE),
	INTELLISHELL(Edition.FREE),
	AGGREGATION_EDITOR(Edition.FREE),
	VISUAL_QUERY_BUILDER(Edition.FREE),
	MAP_REDUCE(Edition.FREE),
	VISUAL_EXPLAIN(Edition.FREE),
	AI_HELPER(Edition.FREE),
	COPY_CONNECTION_TREE_ITEMS(Edition.FREE),
	CONNECTION_COLORING(Edition.FREE),
	TREE_VIEW_SEARCH(Edition.FREE),
	TABLE_VIEW_SEARCH(Edition.FREE),
	ADD_FIELD(Edition.FREE),
	REMOVE_FIELD(Edition.FREE),
	RENAME_FIELD(Edition.FREE),
	EDIT_VALUE_TYPE(Edition.FREE),
	TOGGLE_EMBEDDED_FIELDS(Edition.FREE),
	COLLECTION_STATISTICS(Edition.FREE),
	DATABASE_STATISTICS(Edition.FREE),
	CURRENT_OPERATIONS(Edition.FREE),
	SERVER_STATUS_CHARTS(Edition.FREE),
	GRIDFS_TAB(Edition.FREE),
	GRIDFS_BUCKET_MANAGEMENT(Edition.FREE),
	USERS_TAB(Edition.FREE),
	ROLES_TAB(Edition.FREE),
	COPY_INDEX(Edition.FREE),
	SESSION_RESTORE(Edition.FREE),
	EXPORT_CURRENT_CURSOR(Edition.FREE),
	EXPORT_SELECTED_DOCUMENTS(Edition.FREE),
	EXPORT_FIND_QUERY(Edition.FREE),
	EXPORT_AGGREGATION_QUERY(Edition.FREE),
	EXPORT_CONNECTION_TREE_ITEM(Edition.FREE),
	IMPORT_FROM_ANOTHER_COLLECTION(Edition.FREE),

	// Core edition and up
	SAVED_QUERIES_AND_HISTORY(Edition.CORE),
	ITEM_ALIAS(Edition.CORE),
	ITEM_ANNOTATIONS(Edition.CORE),
	SCHEMA_EXPLORER(Edition.CORE),
	VALUE_SEARCH(Edition.CORE),
	QUERY_PROFILER(Edition.CORE),
	ADD_EDIT_VALIDATORS(Edition.CORE),
	READ_ONLY_LOCK(Edition.CORE),

	// Pro edition and up
	SQL_QUERY(Edition.PRO),
	SQL_IMPORT(Edition.PRO),
	COMPARE_AND_SYNC(Edition.PRO),
	TASKS(Edition.PRO),
	TASK_SCHEDULING(Edition.PRO),
	TEAM_SHARING(Edition.PRO),
	AI_HELPER_PLUS(Edition.PRO),

	// Enterprise edition
	SQL_MIGRATION(Edition.ENTERPRISE),
	DATA_MASKING(Edition.ENTERPRISE),
	RESCHEMA(Edition.ENTERPRISE);

	/**
	 * Fixed per constant. Editing the argument moves a feature to another edition, both for every
	 * check in FeatureFlags2.isAvailable and for the edition named when a feature is refused.
	 */
	private final Edition minimumEdition;

	Feature(Edition minimumEdition) {
		this.minimumEdition = minimumEdition;
	}

	/**
	 * The lowest edition that includes this feature.
	 */
	public Edition minimumEnablingEdition() {
		return minimumEdition;
	}

	/**
	 * A readable name for messages, e.g. "Sql migration" for SQL_MIGRATION.
	 */
	public String getDisplayName() {
		// Locale.ROOT keeps the lowercasing independent of the user's locale; in a Turkish locale,
		// for example, 'I' would become a dotless i. AI_HELPER_PLUS becomes "ai helper plus" here.
		String words = name().replace('_', ' ').toLowerCase(Locale.ROOT);
		// Enum constant names are never empty, so charAt(0) cannot fail. Only the first letter is
		// raised, so AI_HELPER_PLUS gives "Ai helper plus" and acronyms lose their capitals.
		return Character.toUpperCase(words.charAt(0)) + words.substring(1);
	}
}
