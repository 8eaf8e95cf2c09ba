/*
 * Lists the supported import sources. Each one pairs a short title and a longer description with
 * the AppAction that performs the import. The application name from FeatureFlags2 is spliced into
 * several texts when the constants are initialized, so those texts stay fixed once the class has
 * loaded. The feature a type needs is not stored here but read from its action.
 */
package t3.utils.export.collectionimport;

import app.task.ui.AppAction;
import app.utils.Feature;
import app.utils.FeatureFlags2;

public enum ImportType
{
	JSON("JSON - MongoDB Shell, " + FeatureFlags2.appName() + ", mongoexport",
	     "Import collections from JSON formatted files created with " + FeatureFlags2.appName() + " or 'mongoexport' compatible tools.",
	     AppAction.JSON_IMPORT),
	
	/**
	 * The embedded line breaks split the longer descriptions over several display lines.
	 */
	CSV("CSV",
	    "Import a collection from a CSV formatted file created with " + FeatureFlags2.appName() + " or other applications like MS Excel. You will be able to preview" +
			"\nthe imported data as well as configure the import process.",
	    AppAction.CSV_IMPORT),
	
	SQL("SQL database",
	    "Import data from a live SQL database.",
	    AppAction.SQL_IMPORT),
	
	BSON_FOLDER("BSON - mongodump folder",
	            "Import databases and collections from a mongodump folder created with " + FeatureFlags2.appName() + " or MongoDB's 'mongodump' command-line" +
			            "\ntool using the 'mongorestore' executable. It expects a dump root folder with a subfolder for each database containing two files per" +
			            "\ncollection: 'collection.bson' and 'collection.metadata.json', or 'collection.bson.gz' and 'collection.metadata.json.gz' if compression" +
			            "\nwas used. Additionally, an 'option.bson' file generated with 'oplog.bson' can exist in the root folder.",
	            AppAction.BSON_FOLDER_IMPORT),
	
	BSON_ARCHIVE("BSON - mongodump archive",
	             "Import databases and collections from a mongodump archive file created with " + FeatureFlags2.appName() + " or MongoDB's 'mongodump --archive'" +
			             "\ncommand line tool using the 'mongorestore' executable. Please note that the content of a mongodump archive cannot be browsed." +
			             "\nIt is still possible to select any single database or collection (if available).",
	             AppAction.BSON_ARCHIVE_IMPORT),
	
	COLLECTION("Another collection",
	           "Import data from another collection, allowing you to specify how duplicates are handled.",
	           AppAction.COLLECTION_IMPORT);
	
	
	
	/**
	 * Short name of the import source.
	 */
	private final String descriptionTitle;
	/**
	 * Longer explanation; it may contain line breaks.
	 */
	private final String descriptionExtra;
	/**
	 * Action that performs this import, and the only source of the type's feature.
	 */
	private final AppAction taskType;
	
	
	ImportType(String descriptionTitle, String descriptionExtra, AppAction taskType)
	{
		this.descriptionTitle = descriptionTitle;
		this.descriptionExtra = descriptionExtra;
		this.taskType = taskType;
	}
	
	
	public String getDescriptionTitle()
	{
		return descriptionTitle;
	}
	
	public String getDescriptionExtra()
	{
		return descriptionExtra;
	}
	
	/**
	 * Delegates to the action, so giving a type a different action also changes which feature it
	 * requires.
	 */
	public Feature getAppFeature()
	{
		return taskType.getAppFeature();
	}
	
	@SuppressWarnings("unused")
	public AppAction getTaskType()
	{
		return taskType;
	}
}
