/*
 * Three kinds of tab that an activity log entry can refer to.
 */
package app.utils;

/**
 * What kind of tab an {@link ActivityLog} entry is about.
 */
public enum LogCategory {
	COLLECTION,
	VIEW,
	INDEX_MANAGER
}
