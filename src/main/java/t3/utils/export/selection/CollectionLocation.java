/*
 * Immutable triple of connection id, database and collection; toString shows it as
 * "database.collection".
 */
package t3.utils.export.selection;

import java.util.UUID;

/**
 * Where a collection is: a saved connection (by id), a database and a collection. Any part may be
 * null while it is not chosen.
 */
public class CollectionLocation {

	private final UUID connectionId;

	private final String database;

	private final String collection;

	public CollectionLocation(UUID connectionId, String database, String collection) {
		this.connectionId = connectionId;
		this.database = database;
		this.collection = collection;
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

	@Override
	public String toString() {
		// A part not yet chosen prints as "null", e.g. "sales.null".
		return database + "." + collection;
	}
}
