/*
 * The three results of a find/replace bar's last search, shown in its status label.
 */
package t3.utils.gui;

/**
 * The result of the last search of a {@link FindReplaceBar}, shown in its status label.
 */
enum StatusType {
	/** No search text. */
	EMPTY,
	NO_MATCH,
	MATCH
}
