/*
 * Maps a selected connection-tree node to an export source by its node type, passing along the
 * connection's id and the node's database name. Each source is built from ids and names only, so
 * it keeps no reference to the tree node or the open connection. fromElement and fromItem let
 * different selection APIs share these rules.
 */
package t3.utils.export.sources;

import java.util.UUID;

import app.utils.connman.Connection2;
import t3.utils.export.source.CollectionsExportSource;
import t3.utils.export.source.ConnectionExportSource;
import t3.utils.export.source.DatabaseExportSource;
import t3.utils.export.source.ExportContext;
import t3.utils.export.source.GridFsBucketExportSource;
import t3.utils.export.source.GridFsExportSource;

import t3.utils.export.source.SystemCollectionsNode;
import t3.utils.export.source.ViewsNode;
import t3.utils.tree.CollectionRef;
import t3.utils.tree.Database;
import t3.utils.tree.DatabaseRef;
import t3.utils.tree.TreeNode;
import t3.utils.tree.ViewNode;
import t3.utils.tree.nodes.BucketListNode;
import t3.utils.tree.nodes.BucketNode;
import t3.utils.tree.nodes.CollectionListNode;
import t3.utils.tree.nodes.SystemCollectionListNode;
import t3.utils.tree.nodes.ViewListNode;

/**
 * Builds the export source for a node of the connection tree: a server node exports the whole
 * server, a database node the database, a folder node (collections, views, system collections,
 * GridFS buckets) that part of its database, a GridFS bucket the bucket, and a collection or view
 * node the collection. Other nodes (indexes, users, functions...) and nodes without a connection
 * give null.
 */
public final class ExportSources {

	private ExportSources() {
	}

	public static ConnectionExportSource fromTreeData(Object data) {
		// Accepts any object so selection elements can be passed in unchecked; anything that is
		// not a TreeNode, null included, gives null.
		if (!(data instanceof TreeNode)) {
			return null;
		}
		TreeNode node = (TreeNode) data;
		Connection2 connection = node.getConnection();
		// Without a connection there is no id, and every source below needs one.
		if (connection == null) {
			return null;
		}
		UUID connectionId = connection.getId();
		String database = node.getDatabaseName();
		// The checks run in order and the first match wins, so a node that is an instance of more
		// than one of these types gets the source of the earliest check.
		if (node instanceof Database) {
			// A Database node gets a t3.utils.export.sources.BucketNode built from the connection
			// id alone; the database name read above is not passed to it.
			return new t3.utils.export.sources.BucketNode(connectionId);
		}
		if (node instanceof DatabaseRef) {
			return new DatabaseExportSource(connectionId, database);
		}
		if (node instanceof CollectionListNode) {
			return new CollectionsExportSource(connectionId, database);
		}
		if (node instanceof ViewListNode) {
			return new ViewsNode(connectionId, database);
		}
		if (node instanceof SystemCollectionListNode) {
			return new SystemCollectionsNode(connectionId, database);
		}
		if (node instanceof BucketListNode) {
			return new GridFsExportSource(connectionId, database);
		}
		// The bucket name comes from the tree node, while the database comes from the node's
		// getDatabaseName, as in every other case.
		if (node instanceof BucketNode) {
			return new GridFsBucketExportSource(connectionId, database, ((BucketNode) node).getBucketName());
		}
		// A view is exported through the same ExportContext as a collection, with the view name in
		// the collection slot, so its saved form has type COLLECTION.
		if (node instanceof ViewNode) {
			return new ExportContext(connectionId, database, ((ViewNode) node).getViewName());
		}
		if (node instanceof CollectionRef) {
			return new ExportContext(connectionId, database, ((CollectionRef) node).getCollectionName());
		}
		return null;
	}

	/** Same as {@link #fromTreeData(Object)}, for an element of a tree viewer's selection. */
	public static ConnectionExportSource fromElement(Object element) {
		return fromTreeData(element);
	}

	/** Same as {@link #fromTreeData(Object)}, for a selected tree item's node. */
	public static ConnectionExportSource fromItem(Object item) {
		return fromTreeData(item);
	}
}
