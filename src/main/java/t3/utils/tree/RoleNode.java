package t3.utils.tree;

/**
 * A user-defined role under a database's Roles node.
 */
public class RoleNode extends NamedEntity {

	public RoleNode(TreeNode parent, String name) {
		super(parent, name);
	}

	/** The role name, the principal this node stands for. */
	public String getPrincipal() {
		return name;
	}

	/** The Roles node this role is listed under. */
	public TreeNode getParentNode() {
		return parent;
	}
}
