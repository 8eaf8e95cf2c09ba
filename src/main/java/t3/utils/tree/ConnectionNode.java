/*
 * Serves as a tree node in one of two modes, set by the constructor. Built from a bare connection,
 * it is a top-level node with no parent and carries its connection's name. Built from an existing
 * Database, it hangs under that node as its replica-set member list and registers itself with it.
 * In both modes the connection and database lookups are delegated to the Database it holds.
 */
package t3.utils.tree;

import java.util.List;

import app.utils.connman.Connection2;

/**
 * The node of a connection that lists the replica set members ({@link ReplicaSetNode}s) under the
 * connection's {@link Database} node. Created from a bare connection it stands for the connection
 * itself, with a {@link Database} of its own.
 */
public class ConnectionNode extends TreeNode {

	private final Database database;
	private final boolean topLevel;
	/**
	 * Volatile and starts as an empty list, so readers never see null; each setter call replaces
	 * the whole list.
	 */
	private volatile List<? extends TreeNode> memberNodes = List.of();

	/** A connection node of its own, at the top of a tree, e.g. in a source-picking panel. */
	public ConnectionNode(Connection2 connection) {
		this.database = new Database(connection);
		this.topLevel = true;
	}

	/** The member-list node under the given connection's node. */
	public ConnectionNode(Database database) {
		this.database = database;
		this.topLevel = false;
		// Links the Database back to this node so that it can find its member list.
		database.setConnectionNode(this);
	}

	@Override
	public TreeNode getParent() {
		return topLevel ? null : database;
	}

	@Override
	public String getName() {
		return topLevel ? database.getName() : "Replica Set Members";
	}

	@Override
	public Connection2 getConnection() {
		return database.getConnection();
	}

	@Override
	public Database getDatabase() {
		return database;
	}

	public List<? extends TreeNode> getMemberNodes() {
		return memberNodes;
	}

	/** Sets the member nodes, e.g. one {@link ReplicaSetNode} per member of the replica set. */
	public void setMemberNodes(List<? extends TreeNode> memberNodes) {
		// Stores an unmodifiable snapshot, so later changes to the caller's list are not seen; a
		// null list or a null element throws.
		this.memberNodes = List.copyOf(memberNodes);
	}

	/** The database of that name on this connection, reading the names first if needed. */
	public DatabaseRef findDatabase(String name) {
		// The result is ignored; the call is made only so that the names are read before the
		// lookup below.
		database.getDatabaseRefs();
		return database.findDatabase(name);
	}
}
