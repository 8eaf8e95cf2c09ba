/*
 * Groups child nodes in a live list that can be read while it is changed: CopyOnWriteArrayList
 * lets readers iterate a snapshot while nodes are added or removed. Adding a node that is already
 * present, by equals, does nothing.
 */
package t3.utils.tree;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A plain grouping node in the connection tree holding the nodes put into it.
 */
public class FolderNode extends TreeNode {

	private final TreeNode parent;
	private final String name;
	private final List<TreeNode> nodes = new CopyOnWriteArrayList<>();

	public FolderNode(TreeNode parent, String name) {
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

	public List<TreeNode> getNodes() {
		// Returns the live list itself, so a caller's changes go straight into the folder.
		return nodes;
	}

	public void addNode(TreeNode node) {
		if (!nodes.contains(node)) {
			nodes.add(node);
		}
	}

	public void removeNode(TreeNode node) {
		nodes.remove(node);
	}
}
