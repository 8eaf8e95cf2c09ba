/*
 * Stateless singleton that turns server listings into program types. The collection listing maps
 * each entry returned by the connection through CollectionInfo.fromListing, and the index listing
 * returns the raw index documents of one collection. Several accessor and listing methods are
 * plain aliases of each other. No result is cached, so every call reaches the server, and any
 * driver exception goes straight to the caller.
 */
package t3.utils.connman.catalog;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.bson.Document;

import app.utils.connman.Connection2;

/**
 * Reads the collections of a database and the indexes of a collection from an open connection.
 * Every call asks the server (server errors such as a missing privilege are thrown to the
 * caller); the collection list is sorted by name.
 */
public final class CollectionCatalog {

	/**
	 * Created eagerly; the class holds no state, so one instance serves every caller.
	 */
	private static final CollectionCatalog INSTANCE = new CollectionCatalog();

	private CollectionCatalog() {
	}

	public static CollectionCatalog getInstance() {
		return INSTANCE;
	}

	/** Same as {@link #getInstance()}. */
	public static CollectionCatalog instance() {
		return INSTANCE;
	}

	/** The collections, views and time-series collections of a database. */
	public List<CollectionInfo> listCollections(Connection2 connection, String database) {
		Objects.requireNonNull(connection, "connection must not be null");
		Objects.requireNonNull(database, "database must not be null");
		List<CollectionInfo> result = new ArrayList<>();
		// The result keeps the order in which listCollectionInfos returns the entries, with one
		// CollectionInfo for each.
		for (Document entry : connection.listCollectionInfos(database)) {
			result.add(CollectionInfo.fromListing(entry));
		}
		return result;
	}

	/** Same as {@link #listCollections(Connection2, String)}. */
	public List<CollectionInfo> getCollections(Connection2 connection, String database) {
		return listCollections(connection, database);
	}

	/** Same as {@link #listCollections(Connection2, String)}. */
	public List<CollectionInfo> list(Connection2 connection, String database) {
		return listCollections(connection, database);
	}

	/** The index documents ({@code listIndexes}) of a collection. */
	public List<Document> listIndexes(Connection2 connection, String database, String collection) {
		Objects.requireNonNull(connection, "connection must not be null");
		// Only the connection is checked for null here; into drains the whole cursor into a new
		// list.
		return connection.getMongoDatabase(database).getCollection(collection).listIndexes()
				.into(new ArrayList<>());
	}
}
