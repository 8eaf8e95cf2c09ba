package t3.utils.tree;

/**
 * A database user under a database's Users node. Views are listed as a kind of it
 * ({@link ViewNode}), as the tree's content provider treats both alike.
 */
public class UserNode extends NamedEntity {

	public UserNode(TreeNode parent, String name) {
		super(parent, name);
	}

	/** The user name, the account this node stands for. */
	public String getAccount() {
		return name;
	}

	/** The Users (or Views) node this item is listed under. */
	public TreeNode getParentNode() {
		return parent;
	}
}
