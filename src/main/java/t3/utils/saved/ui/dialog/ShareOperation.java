package t3.utils.saved.ui.dialog;

/**
 * The user action that led to saving a query, recorded with the save.
 */
public enum ShareOperation {

	/** Saving the changes of an opened saved query that were not saved yet. */
	QUERY_SAVE_UNSAVED_CHANGES,

	/** Storing a query another user sent with a Quick Share, when the request is accepted. */
	QUICKSHARE_ACCEPT,

	/** Saving a query picked from the run history. */
	SAVE_FROM_HISTORY,

	/** The Edit button of the saved queries panel. */
	QUERIES_EDIT_BUTTON,
	/** A double click on an entry of the saved queries panel. */
	QUERY_HISTORY_DOUBLE_CLICK,
	/** The Load button of the saved queries panel. */
	QUERY_HISTORY_LOAD_BUTTON,
	/** The Save as Query button of the query history. */
	QUERY_HISTORY_SAVE_BUTTON,

	/** The Save query button or menu item. */
	QUERY_SAVE_BUTTON,

	/** The Save query as menu item. */
	QUERY_SAVE_AS_BUTTON
}
