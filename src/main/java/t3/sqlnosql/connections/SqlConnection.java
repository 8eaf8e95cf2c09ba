/*
 * Saved SQL connection settings identified by a UUID. Equality and hashing go by id alone, so
 * renaming the connection or changing its URL keeps it the same entry. Setters turn null into
 * empty text so no string field is ever null, and the URL is stripped of surrounding spaces.
 * toJson and fromJson carry the id, name, URL and user but never the password. The address helpers
 * read the database kind, format and name from the URL.
 */
package t3.sqlnosql.connections;

import java.util.Objects;
import java.util.UUID;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * A saved connection to a relational (SQL) database: a name and the JDBC address with the user to
 * sign in as. It is what a Quick Share of an SQL connection carries and what the connection store
 * keeps. The password is kept by the store and never written to the share form. In the My resources
 * tree it is the resource of an SQL connection row, outside any folder.
 */
public class SqlConnection implements app.utils.connman.ConnectionHandle, t3.sharing.connections.ConnectionResource {

	/**
	 * Each new instance gets a random id, which fromJson and setId replace.
	 */
	private UUID id = UUID.randomUUID();

	private String name = "";

	private String url = "";

	private String username = "";

	private String password = "";

	public SqlConnection() {
	}

	public SqlConnection(String name, String url, String username) {
		setName(name);
		setUrl(url);
		setUsername(username);
	}

	/**
	 * Reads the shared form {@code {"id", "name", "url", "username"}}; a missing or malformed id
	 * gives a new one, other missing values are empty.
	 */
	public static SqlConnection fromJson(JsonObject json) {
		SqlConnection connection = new SqlConnection(string(json, "name"), string(json, "url"), string(json, "username"));
		String id = string(json, "id");
		// A missing, JSON null or malformed id keeps the random id made by the constructor.
		if (!id.isEmpty()) {
			try {
				connection.id = UUID.fromString(id);
			} catch (IllegalArgumentException e) {
				// keeps the new id
			}
		}
		return connection;
	}

	/** The shared form read by {@link #fromJson(JsonObject)}; the password is left out. */
	public JsonObject toJson() {
		JsonObject json = new JsonObject();
		json.addProperty("id", id.toString());
		json.addProperty("name", name);
		json.addProperty("url", url);
		json.addProperty("username", username);
		return json;
	}

	private static String string(JsonObject json, String key) {
		JsonElement element = json == null ? null : json.get(key);
		// Missing keys and JSON nulls both read as "".
		return element == null || element.isJsonNull() ? "" : element.getAsString();
	}

	public UUID getId() {
		return id;
	}

	/** Saved SQL connections are kept in no folder. */
	@Override
	public UUID getParentId() {
		return ROOT_ID;
	}

	public void setId(UUID id) {
		this.id = Objects.requireNonNull(id);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name == null ? "" : name;
	}

	/** The name, followed by the JDBC address when asked for. */
	public String getDisplayName(boolean withUrl) {
		// With no name this falls back to the URL, giving "url (url)".
		return withUrl ? toString() + " (" + url + ")" : toString();
	}

	/** The JDBC address, such as {@code jdbc:postgresql://host:5432/db}. */
	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url == null ? "" : url.strip();
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username == null ? "" : username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password == null ? "" : password;
	}

	/** The database kind, read from the address ({@code jdbc:mysql:...} gives "mysql"); empty when unknown. */
	public String getDatabaseKind() {
		if (!url.startsWith("jdbc:")) {
			return "";
		}
		int end = url.indexOf(':', 5);
		return end < 0 ? "" : url.substring(5, end);
	}

	/** The kind of database, read from the address. */
	public t3.sqlnosql.SqlFormat getSqlFormat() {
		return t3.sqlnosql.SqlFormat.fromUrl(url);
	}

	/**
	 * The database named in the address ({@code databaseName=} or {@code database=} property, else
	 * the path after the host); empty when it names none.
	 */
	public String getDatabase() {
		for (String part : url.split(";")) {
			int eq = part.indexOf('=');
			if (eq > 0) {
				String key = part.substring(0, eq).trim();
				if (key.equalsIgnoreCase("databaseName") || key.equalsIgnoreCase("database")) {
					return part.substring(eq + 1).trim();
				}
			}
		}
		int hosts = url.indexOf("//");
		if (hosts < 0) {
			return "";
		}
		String rest = url.split(";")[0].substring(hosts + 2);
		int slash = rest.indexOf('/');
		if (slash < 0) {
			return "";
		}
		String db = rest.substring(slash + 1);
		int query = db.indexOf('?');
		return query < 0 ? db : db.substring(0, query);
	}

	@Override
	public boolean equals(Object obj) {
		// Goes by id only, so two objects with equal settings but different ids are not equal.
		return this == obj || (obj instanceof SqlConnection other && id.equals(other.id));
	}

	@Override
	public int hashCode() {
		return id.hashCode();
	}

	@Override
	public String toString() {
		// An empty name shows the URL instead.
		return name.isEmpty() ? url : name;
	}
}
