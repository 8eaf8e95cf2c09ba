/*
 * Single telemetry constant naming the toolbar a saved query was applied from.
 */
package t3.utils.usage.events.bookmarks;

/**
 * The control a saved query was applied from, for telemetry.
 */
public enum ToolbarSource {
	QUERY_MANAGER_TOOLBAR
}
