/*
 * Wraps one fetched connection entry as a SharedConnectionNode, passing null as the second
 * argument.
 */
package t3.sharing;

import app.connections.tree.SharedConnectionNode;
import t3.sharing.connections.ConnectionResource;

/**
 * A tree row for one connection (or project entry) fetched from Access Manager; the entry is an
 * {@link app.utils.connman.Connection}, so the row shows its settings directly.
 */
public class ConnectionsListNode extends SharedConnectionNode {

	/** @param connection an entry of {@code AccessManager.getConnections()} */
	public ConnectionsListNode(Object connection) {
		// The entry must be a ConnectionResource; any other object fails this cast with a
		// ClassCastException.
		super((ConnectionResource) connection, null);
	}
}
