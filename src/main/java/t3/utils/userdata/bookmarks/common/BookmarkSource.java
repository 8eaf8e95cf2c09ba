/*
 * Single telemetry constant naming the menu a saved query was opened from.
 */
package t3.utils.userdata.bookmarks.common;

/**
 * The control a saved query was opened from, for telemetry.
 */
public enum BookmarkSource {
	MY_QUERIES_CONTEXT_MENU
}
