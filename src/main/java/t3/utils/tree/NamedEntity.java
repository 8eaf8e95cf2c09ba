/*
 * Serves as the base for items that sit below a database in the tree. Each item stores its parent
 * and name, and finds its database by walking up the parent chain. Display name, style key and
 * unavailability are all derived from that chain and the connection. Two items are equal only when
 * they are of the same class and have equal parents and names.
 */
package t3.utils.tree;

import app.utils.connman.Connection2;

/**
 * A named item inside a database: a collection, view, function, user, role, bucket or index.
 * It knows its parent node and walks up to find its database.
 */
public abstract class NamedEntity extends TreeNode {

	protected final TreeNode parent;
	protected final String name;

	protected NamedEntity(TreeNode parent, String name) {
		this.parent = parent;
		this.name = name;
	}

	@Override
	public TreeNode getParent() {
		return parent;
	}

	@Override
	public String getName() {
		return name;
	}

	/** The alias when one is set, otherwise the name. */
	public String getDisplayName() {
		String alias = getAlias();
		return alias == null ? name : alias;
	}

	/** The database node that holds this item, or null when it hangs elsewhere. */
	public DatabaseRef getDatabaseRef() {
		// Walks up from the parent until it meets a DatabaseRef, so an item nested under group
		// nodes, or under a collection's index group, still finds its database.
		for (TreeNode n = parent; n != null; n = n.getParent()) {
			if (n instanceof DatabaseRef) {
				return (DatabaseRef) n;
			}
		}
		return null;
	}

	@Override
	public String getDatabaseName() {
		DatabaseRef db = getDatabaseRef();
		// Null when the item is not under a database.
		return db == null ? null : db.getName();
	}

	/** Same as {@link #getDatabaseRef()}. */
	public DatabaseRef getParentDatabase() {
		return getDatabaseRef();
	}

	/** An item is unavailable once its connection has been closed. */
	public boolean isUnavailable() {
		Connection2 connection = getConnection();
		return connection == null || !connection.isConnected();
	}

	/** The icon kind of the item, used by tabs opened on it: the simple class name in lower case. */
	public String getIconType() {
		// A CollectionRef gives "collectionref".
		return getClass().getSimpleName().toLowerCase();
	}

	/** A style key naming the item's connection, database and name, e.g. {@code <uuid>:shop.orders}. */
	public String getStyle() {
		Connection2 connection = getConnection();
		// With connection id abc, database shop and name orders this gives "abc:shop.orders";
		// without a connection it gives "shop.orders", and with no database the concatenation puts
		// "null" in that place.
		return (connection == null ? "" : connection.getId() + ":") + getDatabaseName() + "." + name;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// Compares exact classes, so a collection and a function with the same parent and name are
		// never equal.
		if (obj == null || obj.getClass() != getClass()) {
			return false;
		}
		NamedEntity other = (NamedEntity) obj;
		// Parents are compared with their own equals, so equality depends on the whole chain above
		// the item.
		return java.util.Objects.equals(parent, other.parent) && java.util.Objects.equals(name, other.name);
	}

	@Override
	public int hashCode() {
		return java.util.Objects.hash(getClass(), parent, name);
	}
}
