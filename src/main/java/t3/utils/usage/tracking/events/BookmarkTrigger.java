/*
 * Single telemetry constant naming the button a saved query was loaded with.
 */
package t3.utils.usage.tracking.events;

/**
 * The control a saved query was applied from, for telemetry.
 */
public enum BookmarkTrigger {
	LOAD_QUERY_BUTTON
}
