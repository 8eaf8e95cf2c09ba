/*
 * Null-tolerant accessors for members of Gson objects, shared by the sharing types' fromJson
 * methods. Each accepts a null object and treats a missing member like JSON null, so callers
 * choose their own defaults.
 */
package t3.sharing;

import org.bson.types.ObjectId;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Reading helpers for the team-sharing server's JSON answers.
 */
final class Json {

	private Json() {
	}

	/** The member as a string, null when absent or JSON null. */
	static String string(JsonObject json, String name) {
		JsonElement element = json == null ? null : json.get(name);
		// getAsString also turns a JSON number or boolean into its text.
		return element == null || element.isJsonNull() ? null : element.getAsString();
	}

	/** The member as an id (a hex string), null when absent or not an id. */
	static ObjectId objectId(JsonObject json, String name) {
		String value = string(json, name);
		// An invalid hex string yields null rather than an exception.
		return value != null && ObjectId.isValid(value) ? new ObjectId(value) : null;
	}

	/** The member as an object, null when absent or not an object. */
	static JsonObject object(JsonObject json, String name) {
		JsonElement element = json == null ? null : json.get(name);
		return element != null && element.isJsonObject() ? element.getAsJsonObject() : null;
	}

	/** The member as a user ({@code {"email", "name"}}), or a plain e-mail string. */
	static ShareUser user(JsonObject json, String name) {
		// Never returns null. A missing member gives a user with an empty e-mail, and a bare
		// string is taken as the e-mail with no name.
		JsonElement element = json == null ? null : json.get(name);
		if (element == null || element.isJsonNull()) {
			return new ShareUser("", null);
		}
		if (element.isJsonPrimitive()) {
			return new ShareUser(element.getAsString(), null);
		}
		JsonObject user = element.getAsJsonObject();
		return new ShareUser(string(user, "email"), string(user, "name"));
	}
}
