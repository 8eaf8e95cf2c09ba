/*
 * Models one member of a shared folder as the server reports them, and writes back only what a
 * change request needs: e-mail and role. Name, joined and currentUser are filled after
 * construction, either by fromJson or by callers.
 */
package t3.sharing;

import com.google.gson.JsonObject;

/**
 * One person's access to a shared folder: their e-mail address, role and, when known, name. A
 * person who was invited but has not joined yet has no name and is not {@link #isJoined() joined}.
 */
public class Permission {

	private final String email;

	private ShareRole role;

	private String name;

	private boolean currentUser;

	private boolean joined;

	public Permission(String email, ShareRole role) {
		// The e-mail is stripped of surrounding whitespace, and null becomes an empty string.
		this.email = email == null ? "" : email.strip();
		this.role = role;
	}

	/** Reads the server's form {@code {"email", "name", "role", "joined"}}. */
	public static Permission fromJson(JsonObject json) {
		Permission permission = new Permission(Json.string(json, "email"), ShareRole.fromName(Json.string(json, "role")));
		permission.name = Json.string(json, "name");
		// An absent joined member means not joined.
		permission.joined = json.has("joined") && json.get("joined").getAsBoolean();
		return permission;
	}

	/** The server's form of what is asked: e-mail address and role. */
	public JsonObject toJson() {
		JsonObject json = new JsonObject();
		json.addProperty("email", email);
		// The role must be set here, or role.name() throws a NullPointerException.
		json.addProperty("role", role.name());
		return json;
	}

	public String getEmail() {
		return email;
	}

	public ShareRole getRole() {
		return role;
	}

	public void setRole(ShareRole role) {
		this.role = role;
	}

	public String getName() {
		// Never null; an unknown name reads as an empty string.
		return name == null ? "" : name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isCurrentUser() {
		return currentUser;
	}

	public void setCurrentUser(boolean currentUser) {
		this.currentUser = currentUser;
		// Marking the current user also marks them joined. Clearing it leaves joined as it was, so
		// setting true and then false still reports joined.
		this.joined |= currentUser;
	}

	public boolean isJoined() {
		return joined;
	}
}
