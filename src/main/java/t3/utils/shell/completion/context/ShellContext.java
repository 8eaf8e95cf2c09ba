/*
 * An immutable holder of a connection, a database name and a collection name; none of them is
 * checked, so any may be null.
 */
package t3.utils.shell.completion.context;

import app.utils.connman.Connection2;

/**
 * Where completions come from: the connection, database and collection a query input is for.
 */
public class ShellContext {

	private final Connection2 connection;
	private final String database;
	private final String collection;

	public ShellContext(Connection2 connection, String database, String collection) {
		this.connection = connection;
		this.database = database;
		this.collection = collection;
	}

	public Connection2 getConnection() {
		return connection;
	}

	public String getDatabase() {
		return database;
	}

	public String getCollection() {
		return collection;
	}
}
