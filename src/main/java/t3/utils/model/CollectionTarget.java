/*
 * Immutable value naming a collection by saved connection id, database and collection name.
 * Equality and hash use all three, so it can serve as a map or set key.
 */
package t3.utils.model;

import java.util.Objects;
import java.util.UUID;

/**
 * A collection to open or act on: the saved connection it belongs to, its database and its
 * name.
 */
public final class CollectionTarget {

	private final UUID connectionId;

	private final String database;

	private final String collection;

	public CollectionTarget(UUID connectionId, String database, String collection) {
		// The connection id may be null, but the database and collection may not, which lets
		// equals call them directly.
		this.connectionId = connectionId;
		this.database = Objects.requireNonNull(database, "database");
		this.collection = Objects.requireNonNull(collection, "collection");
	}

	public UUID getConnectionId() {
		return connectionId;
	}

	public String getDatabase() {
		return database;
	}

	public String getCollection() {
		return collection;
	}

	/** The namespace, {@code database.collection}. */
	public String getNamespace() {
		// For database shop and collection orders this gives shop.orders, which is also what
		// toString returns.
		return database + "." + collection;
	}

	@Override
	public boolean equals(Object other) {
		if (!(other instanceof CollectionTarget)) {
			return false;
		}
		CollectionTarget that = (CollectionTarget) other;
		return Objects.equals(connectionId, that.connectionId) && database.equals(that.database) && collection.equals(that.collection);
	}

	@Override
	public int hashCode() {
		return Objects.hash(connectionId, database, collection);
	}

	@Override
	public String toString() {
		return getNamespace();
	}
}
