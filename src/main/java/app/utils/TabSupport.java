/*
 * Tabs implement it to report the database and collection they show; refresh does nothing unless a
 * tab overrides it.
 */
package app.utils;

/**
 * A main-window tab on one collection of a connection.
 */
public interface TabSupport {

	String getDatabaseName();

	String getCollectionName();

	/** Records in the activity log that the tab was opened. */
	void logTabOpened();

	/** Called when the tab's collection should be read again; tabs override what they re-read. */
	default void refresh() {
	}
}
