/*
 * Base for queries tied to a connection, a database name and a collection name: subclasses supply
 * the cursor and the command document, and this class resolves the collection and runs explain.
 * Every call reaches the database through connection.getClient() again, so no driver collection is
 * kept between calls.
 */
package app.utils.query.model;

import org.bson.Document;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoCursor;

import app.utils.connman.Connection2;

/**
 * A query on one collection of a connection that can be run, explained and written as code.
 */
public abstract class RunnableQuery {

	private final Connection2 connection;

	private final String database;

	private final String collection;

	protected RunnableQuery(Connection2 connection, String database, String collection) {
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

	protected MongoCollection<Document> getMongoCollection() {
		return connection.getClient().getDatabase(database).getCollection(collection);
	}

	/** Runs the query and opens a cursor on its results. */
	public abstract MongoCursor<Document> openCursor();

	/** The query as a database command (find or aggregate), as explain takes it. */
	public abstract Document toCommand();

	/** Runs explain on the query with the given verbosity (e.g. "queryPlanner") and returns the plan. */
	public Document explain(String verbosity) {
		// The command goes to the query's database as explain wrapping toCommand's document, so it
		// serves find and aggregate alike.
		return connection.getClient().getDatabase(database)
				.runCommand(new Document("explain", toCommand()).append("verbosity", verbosity));
	}
}
