/*
 * Holds the optional connection, database and collection that a saved query belongs to. toString()
 * joins the parts that are present with " / ".
 */
package t3.eldanex.gui.scope;

import app.utils.connman.ConnectionInfo;

/**
 * Where a saved query runs: the connection, database and (optionally) collection it was saved
 * from. Any part may be null.
 */
public final class QueryScope {

	private final ConnectionInfo connection;
	private final String databaseName;
	private final String collectionName;

	public QueryScope(ConnectionInfo connection, String databaseName, String collectionName) {
		this.connection = connection;
		this.databaseName = databaseName;
		this.collectionName = collectionName;
	}

	public ConnectionInfo getConnection() {
		return connection;
	}

	public String getDatabaseName() {
		return databaseName;
	}

	public String getCollectionName() {
		return collectionName;
	}

	@Override
	public String toString() {
		// Skips the missing parts and puts separators only between parts that are present. For
		// example, connection "local", database "shop" and no collection give "local / shop", and
		// all-null parts give "".
		StringBuilder text = new StringBuilder();
		if (connection != null) {
			text.append(connection.getName());
		}
		if (databaseName != null) {
			text.append(text.length() > 0 ? " / " : "").append(databaseName);
		}
		if (collectionName != null) {
			text.append(text.length() > 0 ? " / " : "").append(collectionName);
		}
		return text.toString();
	}
}
