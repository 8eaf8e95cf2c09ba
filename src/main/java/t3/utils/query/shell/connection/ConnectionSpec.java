/*
 * Immutable pair of a connection and a database name, set once in the constructor and only read
 * afterwards.
 */
package t3.utils.query.shell.connection;

import app.utils.connman.Connection2;

/**
 * The connection and database a query runs on.
 */
public class ConnectionSpec {
	private final Connection2 connection;
	private final String databaseName;

	public ConnectionSpec(Connection2 connection, String databaseName) {
		this.connection = connection;
		this.databaseName = databaseName;
	}

	public Connection2 getConnection() {
		return connection;
	}

	public String getDatabaseName() {
		return databaseName;
	}
}
