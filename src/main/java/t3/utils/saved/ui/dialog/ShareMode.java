package t3.utils.saved.ui.dialog;

/**
 * What the saved-queries dialog lists: the run history or the saved queries.
 */
public enum ShareMode {

	/** Queries run earlier. */
	HISTORY,

	/** Queries the user saved. */
	BOOKMARK
}
