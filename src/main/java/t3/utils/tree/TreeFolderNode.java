/*
 * Extends CollectionRef for entries of the System folder, comparing the node's name with three
 * fixed system collection names and combining inherited flags into open and write permissions.
 */
package t3.utils.tree;

/**
 * A {@code system.*} collection shown under the System node of a database. Besides what every
 * collection offers it tells whether it is one of the collections that have a dedicated view
 * ({@code system.users}, {@code system.roles}, {@code system.profile}).
 */
public class TreeFolderNode extends CollectionRef {

	public static final String SYSTEM_USERS = "system.users";
	public static final String SYSTEM_ROLES = "system.roles";
	public static final String SYSTEM_PROFILE = "system.profile";

	public TreeFolderNode(TreeNode parent, String name, String type) {
		super(parent, name, type);
	}

	public TreeFolderNode(TreeNode parent, String name) {
		super(parent, name);
	}

	/** Whether the collection can be opened in a tab: it is enabled and its database reachable. */
	public boolean canOpen() {
		// Both flags come from the inherited collection state; either one alone blocks opening.
		return isEnabled() && !isUnavailable();
	}

	/** Whether this is a system collection (all nodes of the System folder are). */
	public boolean isSystemFolder() {
		return isSystemCollection();
	}

	/** The profiler output, which opens in its own view rather than as a plain collection. */
	public boolean isSpecialFolder() {
		return SYSTEM_PROFILE.equals(name);
	}

	public boolean isSystemUsers() {
		return SYSTEM_USERS.equals(name);
	}

	public boolean isSystemRoles() {
		return SYSTEM_ROLES.equals(name);
	}

	/** Whether documents may be written to this collection from the tree (copy, paste). */
	public boolean isWriteable() {
		// system.profile is never writeable from here, even when the inherited read-only flag is
		// false; every other name depends on that flag alone.
		return !isReadOnly() && !isSpecialFolder();
	}
}
