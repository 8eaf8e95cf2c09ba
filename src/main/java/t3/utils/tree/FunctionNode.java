/*
 * Represents a stored function by name, under the Functions node of its database.
 */
package t3.utils.tree;

/**
 * A stored JavaScript function ({@code system.js} entry) under a database's Functions node.
 */
public class FunctionNode extends NamedEntity {

	public FunctionNode(TreeNode parent, String name) {
		super(parent, name);
	}

	/** The Functions node this function is listed under. */
	public TreeNode getParentNode() {
		return parent;
	}
}
