/*
 * Adapts a Permission to a table row: every getter reads the wrapped Permission, and setRole
 * changes it in place rather than a copy.
 */
package t3.sharing.roles;

import t3.sharing.Permission;
import t3.sharing.ShareRole;

/**
 * A row of the {@link ShareAccessTable}: one person's access to the folder.
 */
public class SharedEntry {

	private final Permission permission;

	public SharedEntry(Permission permission) {
		this.permission = permission;
	}

	public Permission getPermission() {
		return permission;
	}

	/** What the row's action column acts on: the permission. */
	Permission getItem() {
		return permission;
	}

	public String getEmail() {
		return permission.getEmail();
	}

	public String getDisplayName() {
		// The display name is the permission's name; when it is empty the table shows the e-mail
		// alone.
		return permission.getName();
	}

	public ShareRole getRole() {
		return permission.getRole();
	}

	public void setRole(ShareRole role) {
		permission.setRole(role);
	}

	/** Whether the person has joined the folder (an invited person has not yet). */
	public boolean isOnline() {
		return permission.isJoined();
	}
}
