package t3.utils.tree;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.StateMap;
import app.utils.connman.Connection2;
import app.utils.connman.ConnectionRegistry;
import t3.utils.state.ArgumentMap;

/**
 * The top-level node of one open connection in the connection tree. Its children are the
 * connection's databases ({@link DatabaseRef}), read from the server with
 * {@code listDatabaseNames}, and, for a replica set, a {@link ConnectionNode} listing the members.
 */
public class Database extends TreeNode {

	private final Connection2 connection;
	private final List<DatabaseRef> databaseRefs = new CopyOnWriteArrayList<>();
	private volatile boolean loaded;
	private ConnectionNode connectionNode;

	public Database(Connection2 connection) {
		this.connection = connection;
	}

	/**
	 * Restores the node of a connection saved with {@link #saveState}: the saved connection must
	 * be open (the tree shows open connections only).
	 *
	 * @throws IllegalStateException when the saved connection is not open
	 */
	Database(StateMap state, ArgumentMap arguments) {
		Object id = state.get("connectionId");
		Connection2 open = id == null ? null : ConnectionRegistry.getInstance().getConnection(java.util.UUID.fromString(id.toString()));
		if (open == null) {
			throw new IllegalStateException("The connection " + id + " is not open");
		}
		this.connection = open;
	}

	/**
	 * The node's state for the saved session (which connection it shows); {@code parent} is the
	 * state of the tree it is saved in.
	 */
	public StateMap saveState(StateMap parent) {
		StateMap state = new StateMap();
		state.put("connectionId", connection.getUuid().toString());
		return state;
	}

	@Override
	public TreeNode getParent() {
		return null;
	}

	@Override
	public String getName() {
		return connection.getName();
	}

	@Override
	public Connection2 getConnection() {
		return connection;
	}

	@Override
	public Database getDatabase() {
		return this;
	}

	@Override
	public String getDatabaseName() {
		return null;
	}

	/** The node listing the replica set members, or null for a connection to a single server. */
	public ConnectionNode getConnectionNode() {
		return connectionNode;
	}

	public void setConnectionNode(ConnectionNode connectionNode) {
		this.connectionNode = connectionNode;
	}

	/** The databases of the connection, read from the server on first use. */
	public List<DatabaseRef> getDatabaseRefs() {
		if (!loaded) {
			List<String> cached = connection.getCachedDatabaseNames();
			if (cached != null) {
				update(cached);
			} else {
				invalidate();
			}
		}
		return databaseRefs;
	}

	public boolean isLoaded() {
		return loaded;
	}

	/**
	 * Reads the database names again (a user not allowed to list them gets the connection's
	 * default and auth databases). Nodes of databases still present are kept, their content read
	 * again when next shown; new ones are added in name order, vanished ones removed. Databases
	 * added in the tree but not yet created on the server stay until they are dropped.
	 */
	@Override
	public void invalidate() {
		List<String> names = new ArrayList<>();
		try {
			names.addAll(connection.getDatabaseNames());
		} catch (RuntimeException e) {
			Logger.warn("Could not list the databases of " + getName() + ": " + e.getMessage());
		}
		update(names);
	}

	private void update(List<String> names) {
		List<DatabaseRef> fresh = new ArrayList<>();
		for (String name : names) {
			DatabaseRef existing = findDatabase(name);
			if (existing != null) {
				existing.invalidate();
			}
			fresh.add(existing != null ? existing : new DatabaseRef(this, name));
		}
		for (DatabaseRef ref : databaseRefs) {
			if (ref.isEmpty() && !names.contains(ref.getName())) {
				fresh.add(ref);
			}
		}
		fresh.sort((a, b) -> a.getName().compareToIgnoreCase(b.getName()));
		databaseRefs.clear();
		databaseRefs.addAll(fresh);
		loaded = true;
	}

	/** The database node of that name, or null. */
	/** Same as {@link #getDatabaseRefs()}. */
	public List<DatabaseRef> getDatabases() {
		return getDatabaseRefs();
	}

	/** Same as {@link #findDatabase(String)}. */
	public DatabaseRef getDatabase(String name) {
		return findDatabase(name);
	}

	public DatabaseRef findDatabase(String name) {
		for (DatabaseRef ref : databaseRefs) {
			if (ref.getName().equals(name)) {
				return ref;
			}
		}
		return null;
	}

	/**
	 * Adds a database. The server creates a database with its first collection, so a non-empty
	 * {@code firstCollection} is created at once; without one the database is shown empty until a
	 * collection is added to it.
	 */
	public DatabaseRef addDatabase(String name, String firstCollection) {
		DatabaseRef ref = findDatabase(name);
		if (ref == null) {
			ref = new DatabaseRef(this, name);
		}
		if (firstCollection != null && !firstCollection.isEmpty()) {
			connection.getClient().getDatabase(name).createCollection(firstCollection);
			ref.setEmpty(false);
		} else {
			ref.setEmpty(true);
		}
		if (!databaseRefs.contains(ref)) {
			databaseRefs.add(ref);
			databaseRefs.sort((a, b) -> a.getName().compareToIgnoreCase(b.getName()));
		}
		return ref;
	}

	void remove(DatabaseRef ref) {
		databaseRefs.remove(ref);
	}

	/** The server's {@code buildInfo}: version, git version, modules... */
	public Document getServerInfo() {
		return connection.getClient().getDatabase("admin").runCommand(new Document("buildInfo", 1));
	}

	/** The server's {@code serverStatus}. */
	public Document getServerStatus() {
		return connection.getClient().getDatabase("admin").runCommand(new Document("serverStatus", 1));
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof Database && ((Database) obj).connection == connection;
	}

	@Override
	public int hashCode() {
		return System.identityHashCode(connection);
	}
}
