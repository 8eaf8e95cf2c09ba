/*
 * Immutable reference to a source collection, round-tripped through a map with the keys
 * "connectionId" (as text), "database" and "collection"; null parts stay null both ways.
 */
package t3.utils.export.operations;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The source collection of a copy operation: a saved connection (by id), a database and a
 * collection. Any part may be null while the user has not chosen it.
 */
public final class SourceRef {

	private final UUID connectionId;

	private final String database;

	private final String collection;

	private SourceRef(UUID connectionId, String database, String collection) {
		this.connectionId = connectionId;
		this.database = database;
		this.collection = collection;
	}

	public static SourceRef of(UUID connectionId, String database, String collection) {
		return new SourceRef(connectionId, database, collection);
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

	/**
	 * The id is written as text so the map holds only plain values; fromMap parses it back.
	 */
	Map<String, Object> toMap() {
		Map<String, Object> map = new LinkedHashMap<>();
		map.put("connectionId", connectionId == null ? null : connectionId.toString());
		map.put("database", database);
		map.put("collection", collection);
		return map;
	}

	/**
	 * A malformed id throws IllegalArgumentException, and non-string names throw
	 * ClassCastException.
	 */
	static SourceRef fromMap(Map<?, ?> map) {
		Object id = map.get("connectionId");
		return new SourceRef(id == null ? null : UUID.fromString(id.toString()), (String) map.get("database"),
				(String) map.get("collection"));
	}
}
