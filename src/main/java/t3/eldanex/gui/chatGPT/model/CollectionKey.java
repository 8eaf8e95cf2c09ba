/*
 * Identifies a scanned collection by connection id, schema, database and collection name, and
 * serves as the key that joins field tables to saved selections. All four parts take part in
 * equality and hashing, and any of them may be null. The connection's display name is looked up in
 * the connection registry on each call rather than stored.
 */
package t3.eldanex.gui.chatGPT.model;

import java.util.Objects;
import java.util.UUID;

import app.utils.connman.ConnectionInfo;
import app.utils.connman.ConnectionRegistry;

/**
 * Names one collection the AI helper has read the fields of: connection, schema, database and
 * collection. Used as a map key, so equality covers all four.
 */
public final class CollectionKey {

	private final UUID connectionId;
	private final String schema;
	private final String databaseName;
	private final String collectionName;

	public CollectionKey(UUID connectionId, String schema, String databaseName, String collectionName) {
		this.connectionId = connectionId;
		this.schema = schema;
		this.databaseName = databaseName;
		this.collectionName = collectionName;
	}

	public UUID getConnectionId() {
		return connectionId;
	}

	/**
	 * The name of the saved connection with this key's connection id, or null when there is no
	 * such connection (any more).
	 */
	public String getConnectionName() {
		if (connectionId == null) {
			return null;
		}
		// Looked up on every call, so a renamed connection shows its new name and a deleted one
		// gives null.
		ConnectionInfo info = ConnectionRegistry.getInstance().findConnection(connectionId);
		return info == null ? null : info.getName();
	}

	public String getSchema() {
		return schema;
	}

	public String getDatabaseName() {
		return databaseName;
	}

	public String getCollectionName() {
		return collectionName;
	}

	@Override
	public boolean equals(Object obj) {
		// Parts that are null on both sides count as equal, so a key read back with a missing
		// connection id still matches another key whose id is also missing.
		return obj instanceof CollectionKey other && Objects.equals(connectionId, other.connectionId)
				&& Objects.equals(schema, other.schema) && Objects.equals(databaseName, other.databaseName)
				&& Objects.equals(collectionName, other.collectionName);
	}

	@Override
	public int hashCode() {
		return Objects.hash(connectionId, schema, databaseName, collectionName);
	}

	@Override
	public String toString() {
		// Shows only database and collection. Keys that differ only in connection or schema print
		// the same.
		return databaseName + "." + collectionName;
	}
}
