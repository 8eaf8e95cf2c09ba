/*
 * Telemetry values for the context menu a saved query was edited or added from.
 */
package t3.utils.userdata.bookmarks.common;

/**
 * The menu a saved query was edited or added from, for telemetry.
 */
public enum ShareOperation {
	QUERIES_CONTEXT_MENU,
	NEW_QUERY_CONTEXT_MENU
}
