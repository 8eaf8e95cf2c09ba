/*
 * Static checks that scan a node collection and stop at the first match; an empty collection gives
 * false for both.
 */
package app.eldanex.gui;

import java.util.Collection;

import app.utils.connman.Connection2;
import t3.utils.tree.TreeNode;

/**
 * Checks over a selection of connection-tree nodes, used by the tree's menu states: reading
 * actions (copy, export, copy name) need every node enabled, changing actions (drop, rename, add,
 * paste) need no node with its read-only lock enabled.
 */
final class TreeNodeChecks {

	private TreeNodeChecks() {
	}

	/** Whether at least one of the nodes is switched off in the tree. */
	static boolean anyDisabled(Collection<? extends TreeNode> nodes) {
		for (TreeNode node : nodes) {
			if (!node.isEnabled()) {
				return true;
			}
		}
		return false;
	}

	/** Whether at least one of the nodes belongs to a connection whose read-only lock is enabled. */
	static boolean anyEnabled(Collection<? extends TreeNode> nodes) {
		// Returns true as soon as a node's connection info reports read-only.
		for (TreeNode node : nodes) {
			Connection2 connection = node.getConnection();
			// A node without a connection or without connection info counts as not read-only.
			if (connection != null && connection.getInfo() != null && connection.getInfo().isReadOnly()) {
				return true;
			}
		}
		return false;
	}
}
