/*
 * Lists the columns the connection tree can be sorted by.
 */
package app.utils.connman;

/**
 * The column the Connection Manager is sorted by; saved by name in the preferences.
 */
public enum SortColumn {
	NAME,
	SERVER,
	SECURITY,
	LAST_ACCESSED,
	QUICK_CONNECT_SHORTCUT
}
