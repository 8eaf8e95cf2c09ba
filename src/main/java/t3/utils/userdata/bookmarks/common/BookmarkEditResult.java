/*
 * Telemetry outcomes of editing a saved query: saved, not saved, deleted, or nothing selected.
 */
package t3.utils.userdata.bookmarks.common;

/**
 * How editing a saved query ended, for telemetry.
 */
public enum BookmarkEditResult {
	BOOKMARK_SAVED,
	BOOKMARK_NOT_SAVED,
	BOOKMARK_DELETED,
	/** No saved query was selected to edit. */
	BOOKMARK_SELECTION_FAILURE
}
