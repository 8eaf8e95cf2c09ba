/*
 * Names one collection or view on an open connection and resolves it to a driver collection on
 * demand. All values are fixed at creation and none may be null, so the getters never return null.
 */
package t3.schema;

import java.util.Objects;

import org.bson.Document;

import com.mongodb.client.MongoCollection;

import app.utils.connman.Connection2;

/**
 * The collection (or view) a schema analysis reads, on an open connection.
 */
public final class CollectionTarget {

	private final Connection2 connection;

	/**
	 * True for a collection and false for a view, as passed to of.
	 */
	private final boolean collection;

	private final String database;

	private final String collectionName;

	private CollectionTarget(Connection2 connection, boolean collection, String database, String collectionName) {
		// Each null check names its argument, so a failing creation says which value was missing.
		this.connection = Objects.requireNonNull(connection, "connection must not be null");
		this.collection = collection;
		this.database = Objects.requireNonNull(database, "database must not be null");
		this.collectionName = Objects.requireNonNull(collectionName, "collection must not be null");
	}

	/**
	 * @param collection true for a collection, false for a view (a view has no natural order, so
	 *            it cannot be read from its end)
	 */
	public static CollectionTarget of(Connection2 connection, boolean collection, String database, String collectionName) {
		return new CollectionTarget(connection, collection, database, collectionName);
	}

	public Connection2 getConnection() {
		return connection;
	}

	/** False when the target is a view. */
	public boolean isCollection() {
		return collection;
	}

	public String getDatabaseName() {
		return database;
	}

	public String getCollectionName() {
		return collectionName;
	}

	/** The collection as the driver sees it. */
	public MongoCollection<Document> getMongoCollection() {
		// Resolved again on every call through the connection; nothing is kept here.
		return connection.getMongoDatabase(database).getCollection(collectionName);
	}

	@Override
	public String toString() {
		// The qualified name, such as "shop.orders".
		return database + "." + collectionName;
	}
}
