/*
 * A callback interface that the connection tree calls on tabs and panels; implementers override
 * only the hooks they need. findConnection is the one query: its answer tells the caller whether
 * the handler still depends on a given connection and database.
 */
package t3.eldanex.gui.tabs;

import java.util.List;

import app.utils.connman.Connection2;
import t3.utils.tree.DatabaseRef;
import t3.utils.tree.NamedEntity;

/**
 * A tab or panel that follows the connection tree: it is told when the open connections change,
 * when an item it may show was changed or renamed, and is asked whether it still shows something
 * of a connection (so that stale panels can be closed). Every callback does nothing by default.
 */
public interface TabHandler {

	/** The connections open in the tree changed; {@code connections} is the new list. */
	default void updateConnections(List<Connection2> connections) {
	}

	/**
	 * Where this handler uses the given connection and database: a non-negative position if it
	 * shows something of them, -1 if it shows nothing of them.
	 */
	default int findConnection(Connection2 connection, String databaseName) {
		// By default a handler reports that it shows nothing of any connection.
		return -1;
	}

	/** An operation ({@code action}, e.g. "rename") was done on {@code item} of {@code database}. */
	default void onItemEvent(Connection2 connection, DatabaseRef database, NamedEntity item, String action) {
	}

	/** A database ({@code itemName} null) or an item of it was changed. */
	default void onItemChanged(Connection2 connection, String databaseName, String itemName) {
	}
}
