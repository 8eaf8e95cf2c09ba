/*
 * Immutable value for one shared folder as listed by the server, with the user's role in it.
 */
package t3.sharing;

import org.bson.types.ObjectId;

import com.google.gson.JsonObject;

/**
 * A shared folder on the team-sharing server, with the role the signed-in user has in it.
 */
public class ShareTarget {

	private final ObjectId objectId;

	private final String name;

	private final ShareRole role;

	public ShareTarget(ObjectId objectId, String name, ShareRole role) {
		this.objectId = objectId;
		this.name = name;
		this.role = role;
	}

	/** Reads the server's form {@code {"id", "name", "role"}}. */
	public static ShareTarget fromJson(JsonObject json) {
		// The id member is required and must be valid hex. A missing name stays null, and an
		// unknown role reads as READONLY.
		return new ShareTarget(new ObjectId(Json.string(json, "id")), Json.string(json, "name"),
				ShareRole.fromName(Json.string(json, "role")));
	}

	public ObjectId getObjectId() {
		return objectId;
	}

	public String getName() {
		return name;
	}

	public ShareRole getRole() {
		return role;
	}
}
