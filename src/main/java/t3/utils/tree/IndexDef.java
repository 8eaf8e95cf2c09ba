/*
 * Holds the target collection for pasted indexes as plain values fixed at construction. The
 * collection's listCollections entry decides its type, and a missing entry or type falls back to a
 * plain collection.
 */
package t3.utils.tree;

import org.bson.Document;

import app.utils.connman.Connection2;

/**
 * The collection indexes are pasted into: its connection, database and name, and the
 * collection's information as {@code listCollections} reports it (type and options), which tells
 * what indexes the collection can take.
 */
public class IndexDef {

	private final Connection2 connection;
	private final String databaseName;
	private final String collectionName;
	private final Document collectionInfo;

	public IndexDef(Connection2 connection, String databaseName, String collectionName, Document collectionInfo) {
		this.connection = connection;
		this.databaseName = databaseName;
		this.collectionName = collectionName;
		this.collectionInfo = collectionInfo;
	}

	public Connection2 getConnection() {
		return connection;
	}

	public String getDatabaseName() {
		return databaseName;
	}

	public String getCollectionName() {
		return collectionName;
	}

	/** The collection's {@code listCollections} entry, or null if it is not known. */
	public Document getCollectionInfo() {
		return collectionInfo;
	}

	/** The collection's type ("collection", "view", "timeseries"), "collection" if unknown. */
	public String getCollectionType() {
		// With a null entry or an entry without a type field the result is "collection"; an entry
		// with type "timeseries" gives "timeseries".
		return collectionInfo == null ? "collection" : collectionInfo.getString("type") == null ? "collection" : collectionInfo.getString("type");
	}

	public String getNamespace() {
		return databaseName + "." + collectionName;
	}

	@Override
	public String toString() {
		return getNamespace();
	}
}
