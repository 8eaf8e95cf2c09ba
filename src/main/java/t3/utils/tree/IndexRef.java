/*
 * Points at an index by connection, database, collection and name, without holding its definition.
 * The definition is read from the server when it is needed, so it reflects the index as it is at
 * paste time rather than at copy time.
 */
package t3.utils.tree;

import org.bson.Document;

import app.utils.connman.Connection2;

/**
 * An index copied to the tree's clipboard: the collection it belongs to and its name. Its
 * definition is read from the server when it is pasted.
 */
public class IndexRef {

	private final Connection2 connection;
	private final String databaseName;
	private final String collectionName;
	private final String name;

	public IndexRef(Connection2 connection, String databaseName, String collectionName, String name) {
		this.connection = connection;
		this.databaseName = databaseName;
		this.collectionName = collectionName;
		this.name = name;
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

	/** The index name. */
	public String getName() {
		return name;
	}

	/**
	 * The index as {@code listIndexes} reports it (key, name and options), or null if the
	 * collection has no index of that name any more.
	 */
	public Document readDefinition() {
		// Each call goes to the server and scans listIndexes until the name matches, so repeated
		// calls repeat the read.
		for (Document index : connection.getClient().getDatabase(databaseName).getCollection(collectionName).listIndexes()) {
			if (name.equals(index.getString("name"))) {
				return index;
			}
		}
		return null;
	}

	@Override
	public String toString() {
		// Gives "shop.orders.status_1" for index status_1 on shop.orders.
		return databaseName + "." + collectionName + "." + name;
	}
}
