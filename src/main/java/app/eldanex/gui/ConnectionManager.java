/*
 * Answers the main window's connection questions from the ConnectionRegistry singleton: recent
 * connections, lookup or blocking connect by id, a chooser-driven connect, disconnect and tree
 * reloads. All reloads share one path: the connection's caches are invalidated on the calling
 * thread, a daemon thread invalidates the tree node, and the tree refresh plus an optional
 * callback run back on the SWT display thread. A separate path picks and opens an SQL connection
 * under a busy cursor. A missing registry or window gives null, an empty list or no action.
 */
package app.eldanex.gui;

import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.stream.Collectors;

import org.pmw.tinylog.Logger;

import app.utils.connman.Connection2;
import app.utils.connman.ConnectionAction;
import app.utils.connman.ConnectionInfo;
import app.utils.connman.ConnectionRegistry;

/**
 * The main window's view of the saved connections: which of them were used most recently (the
 * global toolbar's "Connect" drop-down lists them).
 */
public class ConnectionManager {

	/** How many connections the recent list holds at most. */
	static final int MAX_RECENT = 10;

	/**
	 * Returns the saved connections that have been connected to, most recent first, at most
	 * {@value #MAX_RECENT}.
	 */
	public List<ConnectionInfo> getRecentConnections() {
		ConnectionRegistry registry = ConnectionRegistry.getInstance();
		if (registry == null) {
			return List.of();
		}
		// Zero or less marks a connection never used and is filtered out; the rest sort by
		// last-connected time descending and are cut to MAX_RECENT, e.g. times 5, 0, 9 give 9 then
		// 5.
		return registry.getConnections().stream()
				.filter(info -> info.getLastConnected() > 0)
				.sorted(Comparator.comparingLong(ConnectionInfo::getLastConnected).reversed())
				.limit(MAX_RECENT)
				.collect(Collectors.toList());
	}

	/**
	 * Returns the open connection of the saved connection with the given id. When none is open and
	 * {@code connect} is true, connects and waits for it; otherwise (or when the id is unknown or
	 * the connect fails) returns null.
	 */
	/**
	 * Lets the user pick a saved SQL connection and opens it (JDBC); null when none was picked or
	 * it could not be opened (the user is told why).
	 */
	public t3.sqlnosql.connection.SqlConnection selectSqlConnection(app.utils.connman.ConnectionKind kind) {
		org.eclipse.swt.widgets.Shell shell = AppWindow.getShell();
		List<t3.sqlnosql.connections.SqlConnection> saved = t3.sqlnosql.connections.SqlConnectionStore.getInstance()
				.getConnections();
		t3.sqlnosql.connection.SqlConnectionChooser chooser = new t3.sqlnosql.connection.SqlConnectionChooser(shell,
				kind.getTitle(), saved);
		if (chooser.open() != org.eclipse.jface.window.Window.OK || chooser.getSelected() == null) {
			return null;
		}
		t3.sqlnosql.connections.SqlConnection info = chooser.getSelected();
		// One-element arrays let the lambda hand back its result and failure, since a lambda can
		// only capture effectively final locals.
		t3.sqlnosql.connection.SqlConnection[] opened = new t3.sqlnosql.connection.SqlConnection[1];
		Exception[] failure = new Exception[1];
		// showWhile runs the open synchronously on this thread with a busy cursor, so opened and
		// failure are set once it returns.
		org.eclipse.swt.custom.BusyIndicator.showWhile(shell.getDisplay(), () -> {
			try {
				opened[0] = t3.sqlnosql.connection.SqlConnection.open(info);
			} catch (Exception e) {
				failure[0] = e;
			}
		});
		if (failure[0] != null) {
			Logger.warn(failure[0], "Could not open SQL connection {}", info.getName());
			app.utils.gui.dialogs.MessageBoxes.showError(shell, kind.getTitle(),
					"Could not open the SQL connection " + info.getName() + ".", failure[0]);
			return null;
		}
		return opened[0];
	}

	/** Same as {@link #getConnection(UUID, boolean)}. */
	public Connection2 findConnection(UUID id, boolean connect) {
		return getConnection(id, connect);
	}

	/**
	 * An already open connection is returned first; only when none is open and connect is true are
	 * the saved info looked up and the registry's connect future awaited.
	 */
	public Connection2 getConnection(UUID id, boolean connect) {
		ConnectionRegistry registry = ConnectionRegistry.getInstance();
		if (registry == null || id == null) {
			return null;
		}
		Connection2 open = registry.getConnection(id);
		if (open != null || !connect) {
			return open;
		}
		ConnectionInfo info = registry.findConnection(id);
		if (info == null) {
			return null;
		}
		try {
			// get() blocks the calling thread until the connect ends; an interrupt restores the
			// thread's flag, and an execution failure logs its cause, both yielding null.
			return registry.connect(info, ConnectionAction.CONNECT, null).get();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return null;
		} catch (ExecutionException e) {
			Logger.error(e.getCause(), "Could not connect");
			return null;
		}
	}

	/**
	 * Lets the user pick a saved connection in the Connection Manager and connects to it, waiting
	 * for the connect (the window keeps responding meanwhile). With {@code activate} the main
	 * window shows the new connection in its connection tree at once.
	 *
	 * @return the open connection; null when the dialog was closed without a choice or the
	 *         connect failed
	 */
	public Connection2 connect(boolean activate) {
		AppWindow window = AppWindow.getInstance();
		if (window == null) {
			return null;
		}
		app.utils.connman.ConnectionManagerDialog dialog = new app.utils.connman.ConnectionManagerDialog(AppWindow.getShell(),
				new app.utils.connman.ConnectionModel(), app.utils.connman.DialogMode.SELECT);
		dialog.open();
		ConnectionInfo info = dialog.getSelectedConnection();
		if (info == null) {
			return null;
		}
		// Activate goes to the connector too; the window shows the connection only when one was
		// returned and activate is set.
		Connection2 connection = window.getConnector().openConnection(info.getId(), activate);
		if (connection != null && activate) {
			window.openConnection(info);
		}
		return connection;
	}

	/** Closes an open connection and removes it from the connection tree. */
	public void disconnect(Connection2 connection) {
		ConnectionRegistry registry = ConnectionRegistry.getInstance();
		if (connection == null || registry == null) {
			return;
		}
		registry.disconnect(connection.getId());
		connection.close();
		AppWindow window = AppWindow.getInstance();
		if (window != null) {
			window.onConnectionClosed(connection);
		}
	}

	/**
	 * Reloads a connection from its server ("Refresh Selected Item" on a connection): cached
	 * names and statistics are dropped and the node's children read again off the UI thread,
	 * then the tree is refreshed.
	 */
	public void open(Connection2 connection, Object node) {
		if (connection == null) {
			return;
		}
		reload(connection, node, "refresh " + connection.getName());
	}

	/**
	 * Reloads everything shown for a connection ("Refresh All"): like {@link #open}, with the
	 * statistics of all its databases dropped too.
	 */
	public void showDetails(Connection2 connection, Object node) {
		if (connection == null) {
			return;
		}
		connection.getStatsCache().clear();
		// Everything of the connection: its node in the tree, whatever node is selected.
		Object root = node instanceof t3.utils.tree.TreeNode treeNode && treeNode.getDatabase() != null ? treeNode.getDatabase() : node;
		reload(connection, root, "refresh all " + connection.getName());
	}

	/**
	 * Reloads a connection's node like {@link #open}; {@code done} runs on the UI thread once the
	 * tree is refreshed.
	 */
	public void refresh(Connection2 connection, Object node, Runnable done) {
		if (connection == null) {
			return;
		}
		reload(connection, node, "refresh " + connection.getName(), done);
	}

	private void reload(Connection2 connection, Object node, String threadName) {
		reload(connection, node, threadName, null);
	}

	private void reload(Connection2 connection, Object node, String threadName, Runnable done) {
		// The connection's caches are invalidated synchronously, before the worker thread starts.
		connection.invalidateAll();
		Thread thread = new Thread(() -> {
			if (node instanceof t3.utils.tree.TreeNode treeNode) {
				// Runs off the UI thread; only TreeNode nodes are invalidated, any other node
				// object just leads to the refresh.
				treeNode.invalidate();
			}
			org.eclipse.swt.widgets.Display display = org.eclipse.swt.widgets.Display.getDefault();
			// Back on the display thread, since SWT widgets may only be touched there; done runs
			// after the refresh and is skipped when null.
			display.asyncExec(() -> {
				AppWindow window = AppWindow.getInstance();
				if (window != null) {
					window.refreshConnectionTree();
				}
				if (done != null) {
					done.run();
				}
			});
		}, threadName);
		// A daemon thread does not keep the JVM alive if the program exits during a reload.
		thread.setDaemon(true);
		thread.start();
	}

	/** The user questions of the tree go to this manager too (see {@link #listUsers}). */
	public ConnectionManager getUserManager() {
		// Returns this same instance, so user questions and connection questions share one
		// manager.
		return this;
	}

	/** The users defined in a database of the connection ({@code usersInfo}). */
	public List<t3.utils.data.model.UserEntry> listUsers(Connection2 connection, String database) {
		// Builds a new AccessCommands on each call, giving it the connection's client through a
		// method reference; false is passed unchanged as the second argument.
		return new t3.eldanex.gui.access.AccessCommands(connection::getClient).listUsers(database, false);
	}
}
