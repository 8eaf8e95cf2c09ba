/*
 * Static helpers that hand off to StyledLabels2; the collection label always uses the COLLECTION
 * tab kind.
 */
package app.eldanex.gui;

import org.eclipse.jface.viewers.StyledString;

import app.utils.connman.Connection2;

/**
 * The styled names of a database and a collection as tab titles show them.
 */
public final class TitleLabels {

	/**
	 * Private, so the class is never instantiated.
	 */
	private TitleLabels() {
	}

	public static StyledString databaseLabel(Connection2 connection, String database) {
		return StyledLabels2.databaseName(connection, database);
	}

	public static StyledString collectionLabel(Connection2 connection, String database, String collection) {
		return StyledLabels2.collectionName(connection, database, collection, TabKind.COLLECTION);
	}
}
