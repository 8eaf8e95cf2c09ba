/*
 * Packs a local connection, SQL connection or query into the JSON the team-sharing server stores,
 * and reads such JSON back. The of factories take the id and name from the resource. toJson and
 * isDuplicateOf both rely on content(), which serialises the target through contentOf; QuickShare
 * uses contentOf too. Name and parent may change after construction, and a renamed connection's
 * content carries the new name.
 */
package t3.sharing;

import java.util.Objects;
import java.util.UUID;

import com.google.gson.JsonObject;

import app.utils.connman.ConnectionInfo;

/**
 * A local resource (a connection, SQL connection, query...) on its way into a shared folder or a
 * Quick Share: its id, the id of the resource it lies under, its name and the resource itself.
 * A linked resource stands for one that is already shared, so a copy of the same thing under the
 * same parent is dropped when the resources are merged.
 */
public class SharedResource {

	private final UUID id;

	private UUID parentId;

	private String name;

	private final ShareType shareType;

	private final Object target;

	/**
	 * Only set through the constructor; fromJson and the of factories always pass false.
	 */
	private final boolean linked;

	public SharedResource(UUID id, UUID parentId, String name, ShareType shareType, Object target, boolean linked) {
		this.id = id;
		this.parentId = parentId;
		this.name = name == null ? "" : name;
		this.shareType = shareType;
		this.target = target;
		this.linked = linked;
	}

	/** Reads the server's form (see {@link #toJson()}); a connection comes back as its {@link ConnectionInfo}. */
	public static SharedResource fromJson(JsonObject json) {
		ShareType type = ShareType.fromName(Json.string(json, "type"));
		String name = Json.string(json, "name");
		String parentId = Json.string(json, "parentId");
		JsonObject content = Json.object(json, "content");
		// The id must be a UUID string, or UUID.fromString throws. parentId is optional, and
		// content is typed the same way as for a Quick Share.
		return new SharedResource(UUID.fromString(Json.string(json, "id")), parentId == null ? null : UUID.fromString(parentId), name,
				type, content == null ? null : QuickShare.readContent(type, name, content), false);
	}

	/** A saved MongoDB connection as a resource. */
	public static SharedResource of(ConnectionInfo info) {
		return new SharedResource(info.getId(), info.getParentId(), info.getName(), ShareType.MONGODB_CONNECTION, info, false);
	}

	/** A saved SQL connection as a resource. */
	public static SharedResource of(t3.sqlnosql.connections.SqlConnection sql) {
		// SQL connections and queries get no parent; only MongoDB connections carry one.
		return new SharedResource(sql.getId(), null, sql.getName(), ShareType.SQL_CONNECTION, sql, false);
	}

	/** A saved query as a resource; its id is made from the query's own. */
	public static SharedResource of(t3.utils.query.QueryModel query) {
		// nameUUIDFromBytes is deterministic, so the same query id always yields the same UUID.
		return new SharedResource(UUID.nameUUIDFromBytes(query.getId().getBytes(java.nio.charset.StandardCharsets.UTF_8)), null,
				query.getName(), ShareType.BOOKMARK, query, false);
	}

	public UUID getId() {
		return id;
	}

	public UUID getParentId() {
		return parentId;
	}

	public void setParentId(UUID parentId) {
		this.parentId = parentId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ShareType getShareType() {
		return shareType;
	}

	/** The resource itself (a {@link ConnectionInfo} for a MongoDB connection). */
	public Object getTarget() {
		return target;
	}

	/**
	 * The key holds only the kind, so all resources of one kind share it and their names must
	 * differ.
	 */
	public ResourceKey getKey() {
		return new ResourceKey(shareType);
	}

	public boolean isLinked() {
		return linked;
	}

	/** Whether the other resource is another copy of the same thing: same kind, name and content. */
	public boolean isDuplicateOf(SharedResource other) {
		// Requires different ids, the same kind, names equal ignoring case, and equal content
		// JSON. Connections named Prod and prod with the same connection string are duplicates. A
		// kind whose content is null matches on kind and name alone.
		return other != this && !Objects.equals(id, other.id) && shareType == other.shareType
				&& name.equalsIgnoreCase(other.name) && Objects.equals(content(), other.content());
	}

	/** The resource as the team-sharing server keeps it: {@code {"id", "parentId", "name", "type", "content"}}. */
	public JsonObject toJson() {
		JsonObject json = new JsonObject();
		json.addProperty("id", id.toString());
		// parentId and content are left out when absent rather than written as JSON null.
		if (parentId != null) {
			json.addProperty("parentId", parentId.toString());
		}
		json.addProperty("name", name);
		json.addProperty("type", shareType.name());
		JsonObject content = content();
		if (content != null) {
			json.add("content", content);
		}
		return json;
	}

	/** A connection's content is its name and connection string without the password. */
	private JsonObject content() {
		return contentOf(target, name);
	}

	/** The content the server keeps for a resource (see {@link #toJson()}); null for other kinds. */
	static JsonObject contentOf(Object target, String name) {
		// The connection string comes from getUri(false), the same form the share dialog shows.
		// The name is the one passed in, not the connection's own.
		if (target instanceof ConnectionInfo info) {
			JsonObject content = new JsonObject();
			content.addProperty("name", name);
			content.addProperty("uri", info.getUri(false));
			return content;
		}
		if (target instanceof t3.sqlnosql.connections.SqlConnection sql) {
			return sql.toJson();
		}
		if (target instanceof t3.utils.query.QueryModel query) {
			return query.toJson();
		}
		// Anything else, including raw JSON kept by readContent, has no stored content.
		return null;
	}
}
