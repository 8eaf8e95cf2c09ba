/*
 * Telemetry values for where a saved query was applied; the apply dialog hands back an ordinal,
 * and fromOrdinal turns it back into a constant.
 */
package t3.utils.usage.events.bookmarks;

/**
 * Where a saved query was applied, for telemetry. The apply dialog returns the ordinal.
 */
public enum ResourceLocation {

	/** Applied in an open collection tab (the dialog's OK). */
	COLLECTION_TAB,

	/** Not applied (the dialog was cancelled). */
	NONE,
	/** Edited or added from the My resources tree. */
	MY_RESOURCES;

	/** The location with the ordinal, or null when there is none. */
	public static ResourceLocation fromOrdinal(int ordinal) {
		// An out-of-range ordinal such as -1 or 3 gives null, not an exception; reordering the
		// constants changes what every returned ordinal means.
		return ordinal >= 0 && ordinal < values().length ? values()[ordinal] : null;
	}
}
