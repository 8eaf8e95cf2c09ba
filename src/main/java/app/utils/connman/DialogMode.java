/*
 * The two purposes the Connection Manager can be opened for.
 */
package app.utils.connman;

/**
 * What the Connection Manager is opened for: to connect the chosen connections (OPEN), or to
 * hand one back to the caller (SELECT).
 */
public enum DialogMode {
	OPEN,
	SELECT
}
