/*
 * Two member roles, each carrying the texts used to show it in tables and in invitation sentences.
 */
package t3.sharing;

/**
 * What a member may do in a shared folder: administer it (manage members, rename, delete) or
 * only use what it holds.
 */
public enum ShareRole {
	ADMIN("Admin", "an admin"),
	READONLY("Read-only", "a read-only member");

	private final String displayName;

	private final String inviteAction;

	ShareRole(String displayName, String inviteAction) {
		this.displayName = displayName;
		this.inviteAction = inviteAction;
	}

	/** The role's name as shown in tables ("Admin"). */
	public String getDisplayName() {
		return displayName;
	}

	/** The role as said in an invitation: "... to join the shared folder X as an admin". */
	public String getInviteAction() {
		return inviteAction;
	}

	/** The role with the given constant name, READONLY for null or an unknown name. */
	public static ShareRole fromName(String name) {
		// Matches the constant name, ignoring case and surrounding whitespace. " admin " gives
		// ADMIN, while the display name Read-only matches nothing and falls back to READONLY.
		if (name != null) {
			for (ShareRole role : values()) {
				if (role.name().equalsIgnoreCase(name.trim())) {
					return role;
				}
			}
		}
		return READONLY;
	}
}
