/*
 * Lists the purposes a connection can be picked for; each constant carries its picker's title, and
 * only SQL import is defined.
 */
package app.utils.connman;

/**
 * What a connection is chosen for; the connection picker offers the connections that fit.
 */
public enum ConnectionKind {

	/** A SQL database connection to import tables from. */
	SQL_IMPORT("Select source SQL connection");

	private final String title;

	ConnectionKind(String title) {
		this.title = title;
	}

	/** The title of the picker. */
	public String getTitle() {
		return title;
	}
}
