package app.utils.docsview;

/**
 * The order in which a documents view shows the fields of a document.
 */
public enum SortOrder {

	/** By field name. */
	Alphabetical,

	/** As stored in the document. */
	Natural,

	/** As the user arranged the table columns. */
	Custom
}
