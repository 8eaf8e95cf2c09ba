/*
 * Collects the nodes enabled on one connection and takes its name and connection from the Database
 * node it was built with. The constructor registers the group with its root, so a group is listed
 * under TreeData as soon as it exists.
 */
package t3.utils.tree;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.utils.connman.Connection2;

/**
 * The nodes enabled on one connection, under the {@link TreeData} root. A new group adds itself
 * to its root.
 */
public class TreeGroup extends TreeNode {

	private final TreeData root;
	private final Database connectionNode;
	private final List<TreeNode> nodes = new CopyOnWriteArrayList<>();

	public TreeGroup(TreeData root, Database connectionNode) {
		this.root = root;
		this.connectionNode = connectionNode;
		root.addGroup(this);
	}

	@Override
	public TreeNode getParent() {
		return root;
	}

	@Override
	public String getName() {
		return connectionNode.getName();
	}

	@Override
	public Connection2 getConnection() {
		return connectionNode.getConnection();
	}

	/** The top-level node of the connection this group is for. */
	public Database getConnectionNode() {
		return connectionNode;
	}

	public List<TreeNode> getNodes() {
		return nodes;
	}

	public void addNode(TreeNode node) {
		// Duplicates by equals are skipped; the copy-on-write list lets readers iterate while
		// nodes change.
		if (!nodes.contains(node)) {
			nodes.add(node);
		}
	}

	public void removeNode(TreeNode node) {
		nodes.remove(node);
	}
}
