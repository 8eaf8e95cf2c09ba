/*
 * Wraps a ShareUser read from the server as a combo entry. Its label is toString, and the chosen
 * entry becomes a Permission to invite.
 */
package t3.sharing;

import com.google.gson.JsonObject;

/**
 * A person the user already shares folders with, offered in the invite combo.
 */
public class ContactSuggestion {

	private final ShareUser user;

	public ContactSuggestion(ShareUser user) {
		this.user = user;
	}

	/** Reads the server's form {@code {"email", "name"}}. */
	public static ContactSuggestion fromJson(JsonObject json) {
		// Missing members give null, and ShareUser turns a null e-mail into an empty string.
		return new ContactSuggestion(new ShareUser(Json.string(json, "email"), Json.string(json, "name")));
	}

	/** A read-only permission for this person; the page sets the role it invites with. */
	public Permission toPermission() {
		// Always starts at READONLY, so the caller must set the intended role before sending.
		Permission permission = new Permission(user.getEmail(), ShareRole.READONLY);
		permission.setName(user.getName());
		return permission;
	}

	/** "Name <email>", or the e-mail address alone when the name is unknown. */
	@Override
	public String toString() {
		String name = user.getName();
		return name == null || name.isBlank() ? user.getEmail() : name + " <" + user.getEmail() + ">";
	}
}
