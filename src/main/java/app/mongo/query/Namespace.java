/*
 * Immutable pair of non-null database and collection names, equal when both names are equal, and
 * printed as database.collection.
 */
package app.mongo.query;

import java.util.Objects;

/**
 * A database name and a collection name: the collection a tool query runs against.
 */
public final class Namespace {

	private final String database;

	private final String collection;

	public Namespace(String database, String collection) {
		// Nulls are rejected here, so equals and hashCode need no null checks.
		this.database = Objects.requireNonNull(database, "database must not be null");
		this.collection = Objects.requireNonNull(collection, "collection must not be null");
	}

	public String getDatabase() {
		return database;
	}

	public String getCollection() {
		return collection;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Namespace n && database.equals(n.database) && collection.equals(n.collection);
	}

	@Override
	public int hashCode() {
		return Objects.hash(database, collection);
	}

	@Override
	public String toString() {
		return database + "." + collection;
	}
}
