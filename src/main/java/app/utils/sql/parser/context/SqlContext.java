/*
 * Groups the connection and database, both fixed at construction, with a current collection that
 * setCollection may change later.
 */
package app.utils.sql.parser.context;

import app.utils.connman.Connection2;

/**
 * Where SQL statements run: the connection, the database and the current collection.
 */
public class SqlContext {

	private final Connection2 connection;

	private final String database;

	/**
	 * The only mutable part; changing it leaves the connection and database as they were.
	 */
	private String collection;

	public SqlContext(Connection2 connection, String database, String collection) {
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

	public void setCollection(String collection) {
		this.collection = collection;
	}
}
