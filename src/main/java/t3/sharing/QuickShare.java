/*
 * Serves both directions of a Quick Share. Incoming requests are parsed by fromJson, whose
 * readContent turns the content into a typed object by kind, and are answered with acceptShare or
 * decline. Outgoing ones are filled by setResource and setRecipients and serialised by toJson
 * through SharedResource.contentOf. They finish with operationDone, which tells every added
 * listener. Equality and hashing use the server id only.
 */
package t3.sharing;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.bson.types.ObjectId;
import org.pmw.tinylog.Logger;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import app.utils.connman.ConnectionInfo;
import t3.sharing.api.InvitationRepository;

/**
 * A Quick Share request: one resource (a connection, query, task...) that another user sends
 * directly to this user. A request fetched in a list is a preview without its content; the
 * content comes with {@link InvitationRepository#fetchQuickShare(String)}. Two requests with the
 * same id are the same request.
 * <p>
 * A request on its way out is built with {@link #setResource} and {@link #setRecipients} and sent
 * with {@link InvitationRepository#sendInvitation}, which tells the {@link #addListener listeners}.
 */
public class QuickShare {

	/**
	 * Null until the request exists on the server; outgoing requests built with the no-argument
	 * constructor have none.
	 */
	private ObjectId id;

	private String name;

	private ShareType shareType = ShareType.UNKNOWN;

	private ShareUser sender = new ShareUser("", null);

	/**
	 * Typed by readContent for incoming requests, or whatever setResource was given for outgoing
	 * ones.
	 */
	private Object content;

	private List<ShareRecipient> recipients = new ArrayList<>();

	private final List<ShareOperationListener> listeners = new ArrayList<>();

	public QuickShare() {
	}

	public QuickShare(ObjectId id, String name, ShareType shareType, ShareUser sender, Object content) {
		this.id = id;
		this.name = name == null ? "" : name;
		this.shareType = shareType == null ? ShareType.UNKNOWN : shareType;
		this.sender = sender == null ? new ShareUser("", null) : sender;
		this.content = content;
	}

	/**
	 * Reads the server's form: {@code {"id", "name", "type", "sender": {"email", "name"},
	 * "content"}}. A MongoDB connection's content ({@code {"name", "uri"}}) becomes a
	 * {@link ConnectionInfo}, an SQL connection's a {@link t3.sqlnosql.connections.SqlConnection}, a
	 * query's a {@link t3.utils.query.QueryModel}; other
	 * content stays the JSON object it came as.
	 */
	public static QuickShare fromJson(JsonObject json) {
		// The id member is required and must be valid hex. A missing content member leaves content
		// null, which marks a preview.
		ShareType type = ShareType.fromName(Json.string(json, "type"));
		String name = Json.string(json, "name");
		JsonObject content = Json.object(json, "content");
		return new QuickShare(new ObjectId(Json.string(json, "id")), name, type, Json.user(json, "sender"),
				content == null ? null : readContent(type, name, content));
	}

	/**
	 * Also used by SharedResource.fromJson. SQL connections and queries are parsed by their own
	 * fromJson, TASK and UNKNOWN keep the raw JSON, and a MongoDB connection is rebuilt from its
	 * uri.
	 */
	static Object readContent(ShareType type, String name, JsonObject content) {
		if (type == ShareType.SQL_CONNECTION) {
			return t3.sqlnosql.connections.SqlConnection.fromJson(content);
		}
		if (type == ShareType.BOOKMARK) {
			return t3.utils.query.QueryModel.fromJson(content);
		}
		if (type != ShareType.MONGODB_CONNECTION) {
			return content;
		}
		String uri = Json.string(content, "uri");
		try {
			ConnectionInfo info = ConnectionInfo.fromUri(uri);
			String connectionName = Json.string(content, "name");
			// The name inside the content wins; the request's name is only the fallback.
			info.setName(connectionName != null ? connectionName : name);
			return info;
		} catch (IllegalArgumentException e) {
			Logger.warn(e, "Shared connection {} has no valid connection string", name);
			return null;
		}
	}

	public ObjectId getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public ShareType getShareType() {
		return shareType;
	}

	public ShareUser getSender() {
		return sender;
	}

	/** The shared resource, or null while only the preview is loaded. */
	public Object getContent() {
		return content;
	}

	/** A tree row for this request, under {@code folder}. */
	public app.connections.tree.QuickShareNode createNode(app.connections.tree.QuickShareRequestsFolder folder) {
		return new app.connections.tree.QuickShareNode(folder, this);
	}

	/**
	 * Accepts the request on the server (after its content was stored); this request when done,
	 * null when it failed or team sharing is off.
	 */
	public QuickShare acceptShare() {
		// Returns this rather than a boolean. A request without an id is never sent to the server
		// and gives null.
		return id != null && InvitationRepository.acceptQuickShare(id.toHexString()) ? this : null;
	}

	/** Declines the request on the server; false when it failed or team sharing is off. */
	public boolean decline() {
		if (id == null) {
			return false;
		}
		// Uses the same batch form as FolderInvitation: success only when the returned ids include
		// this one.
		List<String> declined = InvitationRepository.declineQuickShares(List.of(id.toHexString()));
		return declined != null && declined.contains(id.toHexString());
	}

	/** Sets the resource to send (a connection, SQL connection or query): its kind, name and content. */
	public void setResource(Object target) {
		// The content is always replaced, but kind and name change only for the three known types.
		// Any other object keeps the previous kind and name.
		content = target;
		if (target instanceof ConnectionInfo info) {
			shareType = ShareType.MONGODB_CONNECTION;
			name = info.getName();
		} else if (target instanceof t3.sqlnosql.connections.SqlConnection sql) {
			shareType = ShareType.SQL_CONNECTION;
			name = sql.getName();
		} else if (target instanceof t3.utils.query.QueryModel query) {
			shareType = ShareType.BOOKMARK;
			name = query.getName();
		}
	}

	/** The resource to send, as set. */
	public Object resolveTarget() {
		return content;
	}

	public void setRecipients(List<ShareRecipient> recipients) {
		// Copied, so later changes to the caller's list do not alter the recipients.
		this.recipients = new ArrayList<>(recipients);
	}

	public List<String> getRecipientEmails() {
		return recipients.stream().map(ShareRecipient::getEmail).toList();
	}

	public void addListener(ShareOperationListener listener) {
		listeners.add(listener);
	}

	/** The request to send: {@code {"name", "type", "content", "recipients": [...]}}. */
	public JsonObject toJson() {
		JsonObject json = new JsonObject();
		json.addProperty("name", name);
		json.addProperty("type", shareType.name());
		// Content is left out when contentOf returns null, which includes raw JSON content kept
		// for TASK or UNKNOWN requests.
		JsonObject sent = SharedResource.contentOf(content, name);
		if (sent != null) {
			json.add("content", sent);
		}
		JsonArray to = new JsonArray();
		getRecipientEmails().forEach(to::add);
		json.add("recipients", to);
		return json;
	}

	/** Tells the listeners how the send went. */
	public void operationDone(boolean sent) {
		// Listeners run in the order they were added, on the calling thread.
		listeners.forEach(l -> l.operationDone(this, sent));
	}

	@Override
	public boolean equals(Object obj) {
		// Without an id a request equals only itself, and hashCode then gives 0, consistent with
		// this.
		return this == obj || (obj instanceof QuickShare other && id != null && id.equals(other.id));
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(id);
	}

	@Override
	public String toString() {
		// A BOOKMARK named Daily from a sender with a known name prints as "query Daily from"
		// followed by that name.
		return shareType.getDescription() + " " + name + " from " + sender;
	}
}
