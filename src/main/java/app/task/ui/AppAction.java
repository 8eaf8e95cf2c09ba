package app.task.ui;

import app.utils.Feature;

/**
 * The kinds of task the application can open or run (imports, migrations, data masking,
 * reschema). Each kind names the licensed feature that enables it, or none when it is always
 * available.
 */
public enum AppAction {
	JSON_IMPORT(null),
	CSV_IMPORT(null),
	SQL_IMPORT(Feature.SQL_IMPORT),
	BSON_FOLDER_IMPORT(null),
	BSON_ARCHIVE_IMPORT(null),
	COLLECTION_IMPORT(Feature.IMPORT_FROM_ANOTHER_COLLECTION),
	MIGRATION_FROM_SQL(Feature.SQL_MIGRATION),
	MIGRATION_TO_SQL(Feature.SQL_MIGRATION),
	DATA_MASKING(Feature.DATA_MASKING),
	RESCHEMA(Feature.RESCHEMA);

	private final Feature appFeature;

	AppAction(Feature appFeature) {
		this.appFeature = appFeature;
	}

	/**
	 * Returns the feature that must be enabled for this action, or null if it needs none.
	 */
	public Feature getAppFeature() {
		return appFeature;
	}
}
