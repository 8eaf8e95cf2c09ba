/*
 * Lists the task kinds, each with the label lists show and the licensed feature it needs. A null
 * feature means the kind is always available; getAppFeature returns that null unchanged, so
 * callers must allow for it.
 */
package app.task.ui;

import app.utils.Feature;

/**
 * The kinds of task the application can open or run (imports, migrations, data masking,
 * reschema, export, data compare and sync, IntelliShell scripts). Each kind names the licensed
 * feature that enables it, or none when it is always available.
 */
public enum AppAction {
	/**
	 * Kinds built with null need no feature: JSON, CSV, the two BSON imports and Export. All
	 * others need the feature named beside them.
	 */
	JSON_IMPORT("JSON", null),
	CSV_IMPORT("CSV", null),
	SQL_IMPORT("SQL", Feature.SQL_IMPORT),
	BSON_FOLDER_IMPORT("BSON - mongodump folder", null),
	BSON_ARCHIVE_IMPORT("BSON - mongodump archive", null),
	COLLECTION_IMPORT("Another collection", Feature.IMPORT_FROM_ANOTHER_COLLECTION),
	MIGRATION_FROM_SQL("SQL \u2192 MongoDB", Feature.SQL_MIGRATION),
	MIGRATION_TO_SQL("MongoDB \u2192 SQL", Feature.SQL_MIGRATION),
	DATA_MASKING("Data Masking", Feature.DATA_MASKING),
	RESCHEMA("Reschema", Feature.RESCHEMA),
	EXPORT("Export", null),
	DCS("Data Compare & Sync", Feature.COMPARE_AND_SYNC),
	INTELLISHELL_SCRIPT("IntelliShell Script", Feature.INTELLISHELL);

	private final String description;

	private final Feature appFeature;

	AppAction(String description, Feature appFeature) {
		this.description = description;
		this.appFeature = appFeature;
	}

	/** The name of the kind of task as lists show it (e.g. "JSON" among the imports). */
	public String getDescription() {
		return description;
	}

	/**
	 * Returns the feature that must be enabled for this action, or null if it needs none.
	 */
	public Feature getAppFeature() {
		return appFeature;
	}
}
