/*
 * Each format carries the title shown in the format combo of ExportSourceDialog, a description and
 * a file extension; that dialog uses the ordinal as the combo index.
 */
package t3.utils.export.wizard.model.types;

/**
 * Export formats offered to the user, each with a title, a longer description and the extension
 * of the files it writes (null for a tool that writes its own folder layout).
 */
public enum ExportType {

	/**
	 * The declaration order is the order of the format combo; ExportSourceDialog maps index and
	 * ordinal both ways, so reordering changes only what is listed first.
	 */
	JSON("JSON - mongoexport",
	     "One file per collection, one document per line in MongoDB Extended JSON (relaxed), as 'mongoexport' writes it.",
	     "json"),

	CSV("CSV",
	    "One file per collection, one row per document and one column per top-level field; embedded documents and arrays are written as JSON.",
	    "csv"),

	MONGODUMP("BSON - mongodump folder",
	          "A dump folder written by MongoDB's 'mongodump' command-line tool, which 'mongorestore' reads back.",
	          null);

	private final String title;
	private final String description;
	private final String fileExtension;

	ExportType(String title, String description, String fileExtension) {
		this.title = title;
		this.description = description;
		this.fileExtension = fileExtension;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	/** The extension of the files written, without the dot; null for {@link #MONGODUMP}. */
	public String getFileExtension() {
		return fileExtension;
	}
}
