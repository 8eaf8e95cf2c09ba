package t3.utils.tree;

import t3.utils.data.model.UserEntry;

/**
 * A database user under a database's Users node. Views are listed as a kind of it
 * ({@link ViewNode}), as the tree's content provider treats both alike.
 */
public class UserNode extends NamedEntity {

	private final UserEntry account;

	public UserNode(TreeNode parent, String name) {
		super(parent, name);
		this.account = null;
	}

	/** A user as {@code usersInfo} lists it. */
	public UserNode(TreeNode parent, UserEntry account) {
		super(parent, account.getName());
		this.account = account;
	}

	/** The account this node stands for (only its name and database when the node was made from a name). */
	public UserEntry getAccount() {
		return account != null ? account : new UserEntry(name, getDatabaseName());
	}

	/** The Users (or Views) node this item is listed under. */
	public TreeNode getParentNode() {
		return parent;
	}
}
