/*
 * Describes a paste target as fixed values: a connection, a database, a collection and the names
 * of the indexes the collection has now. The name list is copied at construction, so later changes
 * elsewhere are not seen. Clashing names are found by exact lookup.
 */
package t3.utils.tree;

import java.util.List;

import app.utils.connman.Connection2;

/**
 * Where copied indexes are to be pasted: a collection of a connection, and the names of the
 * indexes it already has, in the order they are shown (so that pasted indexes that clash with
 * them can be told apart).
 */
public class IndexPasteRequest {

	private final Connection2 connection;
	private final String databaseName;
	private final String collectionName;
	private final List<String> existingIndexNames;

	public IndexPasteRequest(Connection2 connection, String databaseName, String collectionName, List<String> existingIndexNames) {
		this.connection = connection;
		this.databaseName = databaseName;
		this.collectionName = collectionName;
		// Takes an unmodifiable snapshot; a null list or a null name throws at construction.
		this.existingIndexNames = List.copyOf(existingIndexNames);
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

	/** The names of the indexes the target collection has now, in display order. */
	public List<String> getExistingIndexNames() {
		return existingIndexNames;
	}

	/** Whether the target already has an index of that name. */
	public boolean hasIndex(String name) {
		// The comparison is exact and case-sensitive, done by a linear search of the list.
		return existingIndexNames.contains(name);
	}
}
