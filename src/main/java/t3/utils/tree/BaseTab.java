/*
 * Root tree node that groups the starred nodes from any connection. The starred list is static, so
 * every BaseTab instance and every setStarred or isStarred call share it, and it lasts only for
 * the JVM's life. equals treats all BaseTab instances as one node.
 */
package t3.utils.tree;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The "Starred" node shown first in the connection tree: the items the user starred in this
 * session, across connections.
 */
public class BaseTab extends TreeNode {

	/**
	 * CopyOnWriteArrayList lets the tree iterate the items while another call stars or unstars
	 * one.
	 */
	private static final List<TreeNode> STARRED = new CopyOnWriteArrayList<>();

	@Override
	public TreeNode getParent() {
		return null;
	}

	@Override
	public String getName() {
		return "Starred";
	}

	/** The starred items. */
	public List<TreeNode> getItems() {
		return STARRED;
	}

	/** Stars or unstars an item. */
	public static void setStarred(TreeNode node, boolean starred) {
		if (starred) {
			// contains uses TreeNode.equals, so starring a node equal to one already starred adds
			// nothing.
			if (!STARRED.contains(node)) {
				STARRED.add(node);
			}
		} else {
			STARRED.remove(node);
		}
	}

	public static boolean isStarred(TreeNode node) {
		return STARRED.contains(node);
	}

	@Override
	public boolean equals(Object obj) {
		// Every instance is equal to every other, so the viewer matches a newly made Starred node
		// to the one it already shows.
		return obj instanceof BaseTab;
	}

	@Override
	public int hashCode() {
		return BaseTab.class.hashCode();
	}
}
