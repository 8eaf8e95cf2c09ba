/*
 * Represents one database on a connection, under that connection's Database node. The seven group
 * nodes are created with the database and hold its contents. Most changes follow one pattern: run
 * the driver command, clear the connection's cache for this database name, then invalidate the
 * affected group node so that it is read again. The load and invalidate methods decide which
 * groups are re-read at once and which only when they are next opened. Equality rests on the
 * owning node's identity plus the name, so two databases with the same name on different
 * connections stay distinct.
 */
package t3.utils.tree;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;

import org.bson.Document;
import org.eclipse.jface.viewers.StyledString;

import com.mongodb.client.MongoDatabase;

import app.utils.connman.Connection2;
import t3.utils.tree.nodes.BucketListNode;
import t3.utils.tree.nodes.BucketNode;
import t3.utils.tree.nodes.CollectionListNode;
import t3.utils.tree.nodes.FunctionListNode;
import t3.utils.tree.nodes.RoleListNode;
import t3.utils.tree.nodes.SystemCollectionListNode;
import t3.utils.tree.nodes.UserListNode;
import t3.utils.tree.nodes.ViewListNode;

/**
 * A database in the connection tree, under its connection's {@link Database} node. It owns one
 * group node per kind of content (collections, system collections, GridFS buckets, functions,
 * users, roles, views) and carries the operations on the database itself: create a collection,
 * view or bucket, rename, drop, and read its statistics.
 */
public class DatabaseRef extends TreeNode {

	private final Database owner;
	private final String name;
	/**
	 * The group nodes are built in field initialisers that pass this, so they exist for the whole
	 * life of the database node and are never replaced.
	 */
	private final CollectionListNode collectionsNode = new CollectionListNode(this);
	private final SystemCollectionListNode systemCollectionsNode = new SystemCollectionListNode(this);
	private final BucketListNode bucketsNode = new BucketListNode(this);
	private final FunctionListNode functionsNode = new FunctionListNode(this);
	private final UserListNode usersNode = new UserListNode(this);
	private final RoleListNode rolesNode = new RoleListNode(this);
	private final ViewListNode viewsNode = new ViewListNode(this);
	/**
	 * Not volatile and never set from the server here; only setEmpty and createCollection change
	 * it.
	 */
	private boolean empty;

	public DatabaseRef(Database owner, String name) {
		this.owner = owner;
		this.name = name;
	}

	@Override
	public TreeNode getParent() {
		return owner;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getDatabaseName() {
		return name;
	}

	@Override
	public Connection2 getConnection() {
		return owner.getConnection();
	}

	/** The connection's node, the parent of this database. */
	public Database getConnectionNode() {
		return owner;
	}

	@Override
	public Database getDatabase() {
		return owner;
	}

	/** Same as {@link #getConnection()}. */
	public Connection2 getDatabaseConnection() {
		return getConnection();
	}

	/** The driver's handle on this database. */
	public MongoDatabase getMongoDatabase() {
		return getConnection().getClient().getDatabase(name);
	}

	public CollectionListNode getCollectionsNode() {
		return collectionsNode;
	}

	public SystemCollectionListNode getSystemCollectionsNode() {
		return systemCollectionsNode;
	}

	public BucketListNode getBucketsNode() {
		return bucketsNode;
	}

	public FunctionListNode getFunctionsNode() {
		return functionsNode;
	}

	public UserListNode getUsersNode() {
		return usersNode;
	}

	public RoleListNode getRolesNode() {
		return rolesNode;
	}

	public ViewListNode getViewsNode() {
		return viewsNode;
	}

	/** Same as {@link #getCollectionsNode()}. */
	public CollectionListNode getCollectionsFolder() {
		return collectionsNode;
	}

	/** Same as {@link #getSystemCollectionsNode()}. */
	public SystemCollectionListNode getSystemFolder() {
		return systemCollectionsNode;
	}

	/** The GridFS Buckets node, whose bucket names are listed with the collection names. */
	public BucketListNode getSearchFolder() {
		return getBucketsNode();
	}

	/** The top-level node of the connection (server) this database lives on. */
	public Database getServerNode() {
		return getConnectionNode();
	}

	/** The name of the server (connection) this database lives on, for messages. */
	public String getServerLabel() {
		Connection2 connection = getConnection();
		// Gives an empty string rather than null when the connection is gone, so messages can
		// always include it.
		return connection == null ? "" : connection.getName();
	}

	/** Same as {@link #isCollectionsLoaded()}. */
	public boolean isLoaded() {
		return isCollectionsLoaded();
	}

	/** Whether the database cannot be reached: its connection is gone or closed. */
	public boolean isUnavailable() {
		Connection2 connection = getConnection();
		return connection == null || !connection.isConnected();
	}

	/** Same as {@link #getViewsNode()}. */
	public ViewListNode getViewsFolder() {
		return viewsNode;
	}

	public List<CollectionRef> getCollections() {
		return collectionsNode.getChildren();
	}

	public List<FunctionNode> getFunctions() {
		return functionsNode.getChildren();
	}

	public List<UserNode> getUsers() {
		return usersNode.getChildren();
	}

	public List<RoleNode> getRoles() {
		return rolesNode.getChildren();
	}

	public List<ViewNode> getViews() {
		return viewsNode.getChildren();
	}

	public List<BucketNode> getBuckets() {
		return bucketsNode.getChildren();
	}

	public boolean isCollectionsLoaded() {
		return collectionsNode.isLoaded();
	}

	public boolean isSystemCollectionsLoaded() {
		return systemCollectionsNode.isLoaded();
	}

	public boolean isFunctionsLoaded() {
		return functionsNode.isLoaded();
	}

	public boolean isViewsLoaded() {
		return viewsNode.isLoaded();
	}

	/** Whether the group nodes have been read since the last invalidation. */
	public boolean isFoldersLoaded() {
		// Users and roles are left out, so this can be true while they are still loading in the
		// background.
		return collectionsNode.isLoaded() && systemCollectionsNode.isLoaded() && bucketsNode.isLoaded()
				&& functionsNode.isLoaded() && viewsNode.isLoaded();
	}

	/** Whether the database was marked as having nothing to show (no group nodes). */
	public boolean isEmpty() {
		return empty;
	}

	public void setEmpty(boolean empty) {
		this.empty = empty;
	}

	@Override
	public boolean isBusy() {
		// Only the collection, user and role groups are checked; the other groups never make the
		// database look busy.
		return collectionsNode.isBusy() || usersNode.isBusy() || rolesNode.isBusy();
	}

	/**
	 * Re-reads the group nodes after the connection loaded the database's contents, then starts
	 * background loads of users and roles; each finished node is handed to {@code refresher}.
	 */
	public void loadChildNodes(Consumer<Object> refresher) {
		// The five groups are invalidated before the refresher is called, so the refreshed
		// collection and view nodes show fresh contents.
		collectionsNode.invalidate();
		systemCollectionsNode.invalidate();
		bucketsNode.invalidate();
		functionsNode.invalidate();
		viewsNode.invalidate();
		refresher.accept(collectionsNode);
		refresher.accept(viewsNode);
		usersNode.loadChildren(refresher);
		rolesNode.loadChildren(refresher);
	}

	/** Reads the collections at once, then hands this node to {@code onLoaded}. */
	public void loadChildren(Consumer<Object> onLoaded) {
		collectionsNode.invalidate();
		onLoaded.accept(this);
	}

	@Override
	public void invalidate() {
		// Clears all seven groups, users and roles included, unlike loadChildNodes, which leaves
		// those two to their own loaders.
		collectionsNode.clear();
		systemCollectionsNode.clear();
		bucketsNode.clear();
		functionsNode.clear();
		viewsNode.clear();
		usersNode.clear();
		rolesNode.clear();
	}

	/** The collection of that name among the loaded collections and system collections, or null. */
	public CollectionRef findCollection(String collectionName) {
		// Looks only at children already loaded, so it does no server read; regular collections
		// are searched first and win over a system collection of the same name.
		for (CollectionRef ref : collectionsNode.getChildren()) {
			if (ref.getName().equals(collectionName)) {
				return ref;
			}
		}
		for (CollectionRef ref : systemCollectionsNode.getChildren()) {
			if (ref.getName().equals(collectionName)) {
				return ref;
			}
		}
		return null;
	}

	/** The alias when one is set, otherwise the name. */
	public String getDisplayName() {
		String alias = getAlias();
		return alias == null ? name : alias;
	}

	public String getIconType() {
		return "database";
	}

	/** A style key naming the connection and database, e.g. {@code <uuid>:shop}. */
	public String getStyle() {
		return getConnection().getId() + ":" + name;
	}

	/** The name with the connection's name after it, greyed. */
	public StyledString getStyledLabel() {
		return new StyledString(getDisplayName()).append(" @ " + owner.getName(), StyledString.QUALIFIER_STYLER);
	}

	/** Creates a collection in this database and re-reads the collections. */
	public CollectionRef createCollection(String collectionName) {
		getMongoDatabase().createCollection(collectionName);
		getConnection().invalidate(name);
		// The database is no longer empty once it holds a collection, so the flag is cleared
		// before the collections are re-read.
		empty = false;
		collectionsNode.invalidate();
		// Returns null when the new name is not among the loaded collections after the re-read.
		return findCollection(collectionName);
	}

	/** Creates a view on {@code viewOn} with the given pipeline and re-reads the views. */
	public void createView(String viewName, String viewOn, List<Document> pipeline) {
		getMongoDatabase().createView(viewName, viewOn, pipeline);
		getConnection().invalidate(name);
		viewsNode.invalidate();
	}

	/** Creates an empty GridFS bucket (its files and chunks collections) and re-reads the buckets. */
	public void createBucket(String bucketName) {
		MongoDatabase db = getMongoDatabase();
		// The files collection is created first; if creating chunks then fails, files is left in
		// place and no cache is cleared.
		db.createCollection(bucketName + ".files");
		db.createCollection(bucketName + ".chunks");
		getConnection().invalidate(name);
		collectionsNode.invalidate();
		bucketsNode.invalidate();
	}

	/** Drops a GridFS bucket (both its collections) and re-reads the buckets. */
	public void dropBucket(String bucketName) {
		MongoDatabase db = getMongoDatabase();
		db.getCollection(bucketName + ".files").drop();
		db.getCollection(bucketName + ".chunks").drop();
		getConnection().invalidate(name);
		collectionsNode.invalidate();
		bucketsNode.invalidate();
	}

	/** Drops the database on the server and removes it from its connection's node. */
	public void drop() {
		getMongoDatabase().drop();
		getConnection().invalidate(name);
		owner.remove(this);
	}

	/**
	 * Renames the database. The server has no such command, so each collection is copied to the
	 * new database in batches with its indexes, views are recreated with their pipelines, and the
	 * old database is dropped at the end. Returns the new database's node.
	 */
	public DatabaseRef rename(String newName) {
		MongoDatabase db = getMongoDatabase();
		MongoDatabase target = getConnection().getClient().getDatabase(newName);
		List<Document> views = new ArrayList<>();
		// Renaming "shop" to "shop2" copies each non-system collection, such as orders, to
		// shop2.orders with its documents and indexes; system.* collections are not copied.
		for (Document info : db.listCollections()) {
			String coll = info.getString("name");
			if ("view".equals(info.getString("type"))) {
				views.add(info);
			} else if (!coll.startsWith("system.")) {
				CollectionRef.copy(db.getCollection(coll), target, coll, true);
			}
		}
		// Views are created only after every collection is copied, so their source collections
		// already exist in the new database when they are defined.
		for (Document view : views) {
			Document options = view.get("options", Document.class);
			target.createView(view.getString("name"), options.getString("viewOn"),
					options.getList("pipeline", Document.class, List.of()));
		}
		// The old database is dropped only after every copy and view succeeded; if any step
		// throws, the old database is left as it was.
		db.drop();
		getConnection().invalidate(name);
		getConnection().invalidate(newName);
		owner.invalidate();
		// The owner's list is read again first, so the returned node belongs to the reloaded list.
		return owner.findDatabase(newName);
	}

	/** The server's {@code dbStats} for this database. */
	public Document getStats() {
		return getMongoDatabase().runCommand(new Document("dbStats", 1));
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof DatabaseRef)) {
			return false;
		}
		DatabaseRef other = (DatabaseRef) obj;
		// The owner is compared by identity, which matches the identity hash used in hashCode.
		return owner == other.owner && name.equals(other.name);
	}

	@Override
	public int hashCode() {
		return Objects.hash(System.identityHashCode(owner), name);
	}
}
