/*
 * A single placeholder value for the root of the connection tree, shown as "Connections".
 */
package t3.model.tree.nodes;

/**
 * The value of the top node of a connection tree, which stands for all connections; it takes no
 * quick connect shortcut.
 */
public final class ConnectionRootNode {

	public static final ConnectionRootNode INSTANCE = new ConnectionRootNode();

	/**
	 * Private, so INSTANCE is the only value there ever is.
	 */
	private ConnectionRootNode() {
	}

	@Override
	public String toString() {
		return "Connections";
	}
}
