/*
 * Models a role entry in the tree, built either from a full rolesInfo entry or from a bare name;
 * when only the name is known, getPrincipal builds a fresh RoleEntry from that name and the node's
 * database on every call.
 */
package t3.utils.tree;

import t3.utils.data.model.RoleEntry;

/**
 * A user-defined role under a database's Roles node.
 */
public class RoleNode extends NamedEntity {

	private final RoleEntry role;

	public RoleNode(TreeNode parent, String name) {
		super(parent, name);
		this.role = null;
	}

	/** A role as {@code rolesInfo} lists it. */
	public RoleNode(TreeNode parent, RoleEntry role) {
		super(parent, role.getName());
		this.role = role;
	}

	/** The role this node stands for (only its name and database when the node was made from a name). */
	public RoleEntry getPrincipal() {
		return role != null ? role : new RoleEntry(name, getDatabaseName());
	}

	/** Same as {@link #getPrincipal()}. */
	public RoleEntry getRole() {
		return getPrincipal();
	}

	/** The Roles node this role is listed under. */
	public TreeNode getParentNode() {
		return parent;
	}
}
