package t3.utils.export.source;

import java.util.Objects;
import java.util.UUID;

/**
 * A collection picked as a source: the saved connection's id, the database and the collection.
 * Two references to the same namespace on the same connection are equal.
 */
public class ExportContext {

	private final UUID connectionId;

	private final String databaseName;

	private final String collectionName;

	public ExportContext(UUID connectionId, String databaseName, String collectionName) {
		this.connectionId = connectionId;
		this.databaseName = databaseName;
		this.collectionName = collectionName;
	}

	public UUID getConnectionId() {
		return connectionId;
	}

	public String getDatabaseName() {
		return databaseName;
	}

	/** Same as {@link #getDatabaseName()}. */
	public String getDatabase() {
		return databaseName;
	}

	public String getCollectionName() {
		return collectionName;
	}

	/** Same as {@link #getCollectionName()}. */
	public String getCollection() {
		return collectionName;
	}

	/**
	 * The schema level between database and collection; MongoDB namespaces have none, so this is
	 * always null (keys built from it then match on database and collection alone).
	 */
	public String getSchema() {
		return null;
	}

	/** The namespace, "database.collection"; only the set parts when one is missing. */
	public String getPath() {
		if (databaseName == null) {
			return collectionName == null ? "" : collectionName;
		}
		return collectionName == null ? databaseName : databaseName + "." + collectionName;
	}

	@Override
	public boolean equals(Object obj) {
		return this == obj || (obj instanceof ExportContext other && Objects.equals(connectionId, other.connectionId)
				&& Objects.equals(databaseName, other.databaseName) && Objects.equals(collectionName, other.collectionName));
	}

	@Override
	public int hashCode() {
		return Objects.hash(connectionId, databaseName, collectionName);
	}

	@Override
	public String toString() {
		return getPath();
	}
}
