/*
 * Lets menu actions ask the active view for its target: a connection, and optionally a database
 * and collection name, either of which may be null.
 */
package t3.utils.ui.view;

import app.utils.connman.Connection2;

/**
 * A view of the document area that works on one connection, and possibly one database and
 * collection of it; menu actions that need a target take it from the active such view.
 */
public interface ConnectionView {

	Connection2 getConnection();

	/** The database name, or null. */
	String getDatabase();

	/** The collection name, or null. */
	String getCollection();
}
