/*
 * Wraps each team-sharing call in a static method that checks its ids, builds a JSON body and
 * passes it through send and exchange. Those two add the account's bearer token and unwrap the
 * answer's data field. readList and readOne then turn that data into model objects and drop any
 * item that fails to parse. No state is kept between calls: the token and the base address are
 * read afresh for every request, so signing in or out, or changing the property, applies from the
 * next call on. Request failures are logged and become empty lists, null or false instead of
 * exceptions.
 */
package t3.sharing.api;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;

import org.apache.commons.lang3.StringUtils;
import org.bson.types.ObjectId;
import org.pmw.tinylog.Logger;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import app.utils.ExternalLinks;
import app.utils.Feature;
import app.utils.FeatureFlags;
import app.utils.FeatureFlags2;
import t3.common.account.AccountManager;
import t3.common.http.HttpRequest;
import t3.common.http.HttpRequestFactory;
import t3.common.http.HttpResponse;
import t3.common.account.rest.ShareResponse;
import t3.sharing.ContactSuggestion;
import t3.sharing.FolderInvitation;
import t3.sharing.Permission;
import t3.sharing.QuickShare;
import t3.sharing.ShareTarget;
import t3.sharing.SharedResource;

/**
 * The client of the team-sharing server for invitations, Quick Share requests and shared-folder
 * membership. The server is contacted only while team sharing may be used
 * ({@link #isEnabled()}: the rollout flag is on and the licence in force grants the feature) and
 * the user is signed in to an account, whose token authorises each request
 * ({@link #isAuthenticated()}). Otherwise, and on any failure, nothing is sent and the methods
 * answer empty lists, null or false.
 * <p>
 * The server's address is {@code <api>/sharing}; the system property {@value #URL_PROPERTY}
 * overrides it. Requests (JSON bodies; answers {@code {"data": ...}}; ids are hex strings):
 * <ul>
 * <li>{@code GET /invitations?limit=100}, {@code GET /invitations/{id}}: folder invitations</li>
 * <li>{@code POST /invitations/accept}, {@code POST /invitations/decline} with {@code {"ids": [...]}}:
 * the ids done</li>
 * <li>{@code GET /quickshares?limit=100} (previews), {@code GET /quickshares/{id}} (with content)</li>
 * <li>{@code POST /quickshares/{id}/accept}; {@code POST /quickshares/decline} with {@code {"ids": [...]}}</li>
 * <li>{@code POST /folders/{id}/leave}, {@code POST /folders/{id}/delete},
 * {@code PUT /folders/{id}} with {@code {"name": ...}}</li>
 * <li>{@code GET /folders}: the user's folders {@code [{"id", "name", "role"}]};
 * {@code GET /folders/{id}/resources}: the folder's resources (see {@link SharedResource#toJson()})</li>
 * <li>{@code POST /folders} with {@code {"name", "permissions": [{"email", "role"}]}}: a new folder
 * {@code {"id", "name", "role"}}; {@code GET /folders/{id}/permissions}; {@code PUT /folders/{id}/permissions}
 * with {@code {"permissions": [...]}} (the whole list: people left out lose access; 400 without an
 * admin, 403 for a non-admin); {@code POST /folders/{id}/resources} with {@code {"resources": [...]}}</li>
 * <li>{@code GET /contacts}: the people the user shares folders with</li>
 * <li>{@code POST /quickshares} with {@code {"name", "type", "content", "recipients": [...]}}</li>
 * </ul>
 */
public final class InvitationRepository {

	/** System property that overrides the team-sharing server's address. */
	public static final String URL_PROPERTY = "mongoclient.sharing.url";

	/** At most this many invitations or requests are fetched at once. */
	public static final int FETCH_LIMIT = 100;

	private InvitationRepository() {
	}

	/** Whether team sharing may be used: the rollout flag is on and the licence grants it. */
	public static boolean isEnabled() {
		return FeatureFlags.TEAM_SHARING.isEnabled() && FeatureFlags2.isEnabled(Feature.TEAM_SHARING);
	}

	/** Whether requests can be made: team sharing may be used and an account is signed in. */
	public static boolean isAuthenticated() {
		// A blank token counts as signed out, the same test exchange applies before every request.
		return isEnabled() && StringUtils.isNotBlank(AccountManager.INSTANCE.getAccessToken());
	}

	/** The server's address, without a trailing slash. */
	public static String getBaseUrl() {
		String configured = System.getProperty(URL_PROPERTY);
		// A configured address is stripped of surrounding whitespace; otherwise the default API
		// address gets /sharing appended.
		String base = StringUtils.isNotBlank(configured) ? configured.strip() : ExternalLinks.DEFAULT.getApiUrl() + "/sharing";
		// Every path begins with a slash, so one trailing slash is removed to avoid a double
		// slash: a base ending in sharing/ becomes one ending in sharing. Only a single slash is
		// removed.
		return StringUtils.removeEnd(base, "/");
	}

	// ------------------------------------------------------------------ folder invitations

	/** The pending folder invitations (at most {@value #FETCH_LIMIT}); empty when none or unavailable. */
	public static List<FolderInvitation> fetchFolderInvitations() {
		return readList(get("/invitations?limit=" + FETCH_LIMIT), FolderInvitation::fromJson);
	}

	/** One pending folder invitation, or null when it is gone or unavailable. */
	public static FolderInvitation fetchFolderInvitation(String invitationId) {
		// An id that is not a valid ObjectId hex string returns null without a request, so
		// malformed text never reaches the path.
		return isId(invitationId) ? readOne(get("/invitations/" + invitationId), FolderInvitation::fromJson) : null;
	}

	/** Accepts the invitations; the ids the server accepted, or null when the request failed. */
	public static List<String> acceptFolderInvitations(List<String> invitationIds) {
		// Accept and decline both go through postIds: a null list gives null, and an empty list
		// gives an empty result without contacting the server.
		return postIds("/invitations/accept", invitationIds);
	}

	/** Declines the invitations; the ids the server declined, or null when the request failed. */
	public static List<String> declineFolderInvitations(List<String> invitationIds) {
		return postIds("/invitations/decline", invitationIds);
	}

	// ------------------------------------------------------------------ quick shares

	/** The pending Quick Share requests as previews (at most {@value #FETCH_LIMIT}). */
	public static List<QuickShare> fetchQuickShares() {
		return readList(get("/quickshares?limit=" + FETCH_LIMIT), QuickShare::fromJson);
	}

	/** One pending Quick Share request with its content, or null when it is gone or unavailable. */
	public static QuickShare fetchQuickShare(String quickShareId) {
		return isId(quickShareId) ? readOne(get("/quickshares/" + quickShareId), QuickShare::fromJson) : null;
	}

	/** Tells the server the request was accepted; false when that failed. */
	public static boolean acceptQuickShare(String quickShareId) {
		// For a successful answer without data, send returns JsonNull rather than null, so any
		// successful reply counts as accepted.
		return isId(quickShareId) && send("POST", "/quickshares/" + quickShareId + "/accept", null) != null;
	}

	/** Declines the requests; the ids the server declined, or null when the request failed. */
	public static List<String> declineQuickShares(List<String> quickShareIds) {
		return postIds("/quickshares/decline", quickShareIds);
	}

	/**
	 * Sends the Quick Share request to its recipients and tells its listeners; false when it has
	 * no recipients or the server refused it.
	 */
	public static boolean sendInvitation(QuickShare quickShare) {
		// With no recipients the && stops before send, so nothing is posted.
		boolean sent = !quickShare.getRecipientEmails().isEmpty() && send("POST", "/quickshares", quickShare.toJson()) != null;
		// Listeners are told in every case, the no-recipient case included, so whatever waits on
		// operationDone always learns the outcome.
		quickShare.operationDone(sent);
		return sent;
	}

	// ------------------------------------------------------------------ shared folders

	/** Leaves the shared folder; false when that failed (e.g. the user is its only admin). */
	public static Boolean leaveFolder(String folderId) {
		// As with acceptQuickShare, success means send returned non-null, and that includes an
		// empty JsonNull answer.
		return isId(folderId) && send("POST", "/folders/" + folderId + "/leave", null) != null;
	}

	/** Deletes the shared folder for everyone; false when that failed. */
	public static Boolean deleteFolder(String folderId) {
		return isId(folderId) && send("POST", "/folders/" + folderId + "/delete", null) != null;
	}

	/** Renames the shared folder; the new name, or null when that failed. */
	public static String renameFolder(String folderId, String name) {
		// Blank names and bad ids are refused before any request is made.
		if (!isId(folderId) || StringUtils.isBlank(name)) {
			return null;
		}
		JsonObject body = new JsonObject();
		body.addProperty("name", name.strip());
		// On success the stripped name that was sent is returned; the server's answer is not read.
		return send("PUT", "/folders/" + folderId, body) != null ? name.strip() : null;
	}

	/** The shared folders the user is a member of, with the user's role in each; empty when none or unavailable. */
	public static List<ShareTarget> fetchFolders() {
		return readList(get("/folders"), ShareTarget::fromJson);
	}

	/** The resources kept in the shared folder; empty when none or unavailable. */
	public static List<SharedResource> fetchResources(String folderId) {
		// A bad id gives an empty list without a request, just as a failed request would.
		return isId(folderId) ? readList(get("/folders/" + folderId + "/resources"), SharedResource::fromJson) : Collections.emptyList();
	}

	/** Creates a shared folder with the user as its admin and invites the others; null when that failed. */
	public static ShareTarget createFolder(String name, List<Permission> permissions) {
		JsonObject body = new JsonObject();
		// The name must not be null, since strip is called on it directly.
		body.addProperty("name", name.strip());
		body.add("permissions", toJson(permissions));
		// The answer must be a folder object; missing or non-object data gives null, the same as a
		// failed request.
		return readOne(send("POST", "/folders", body), ShareTarget::fromJson);
	}

	/** Copies the resources into the shared folder; false when that failed. */
	public static boolean shareResources(String folderId, Collection<SharedResource> resources) {
		JsonObject body = new JsonObject();
		JsonArray array = new JsonArray();
		// An empty collection still posts an empty resources array; an invalid id stops at the &&
		// so nothing is sent.
		resources.forEach(r -> array.add(r.toJson()));
		body.add("resources", array);
		return isId(folderId) && send("POST", "/folders/" + folderId + "/resources", body) != null;
	}

	/** Who has access to the folder; the signed-in user's own entry is marked. Empty when unavailable. */
	public static List<Permission> getPermissions(String folderId) {
		if (!isId(folderId)) {
			return Collections.emptyList();
		}
		List<Permission> permissions = readList(get("/folders/" + folderId + "/permissions"), Permission::fromJson);
		String me = AccountManager.INSTANCE.getCurrentUserEmail();
		// Emails are compared ignoring case. When no user email is known, equalsIgnoreCase(null)
		// is false and no row is marked. Each returned Permission is changed in place.
		permissions.forEach(p -> p.setCurrentUser(p.getEmail().equalsIgnoreCase(me)));
		return permissions;
	}

	/**
	 * Sets who has access to the folder (the whole list); the server's answer, or null when no
	 * answer came (then {@code onError} is given the failure).
	 */
	public static ShareResponse setPermissions(String folderId, List<Permission> permissions, Consumer<Exception> onError) {
		JsonObject body = new JsonObject();
		body.add("permissions", toJson(permissions));
		try {
			// exchange is called directly rather than through send, so refusals such as 400 or 403
			// still produce a ShareResponse that carries the status code.
			HttpResponse response = exchange("PUT", "/folders/" + folderId + "/permissions", body);
			// A null response here means nobody is signed in; onError is not called in that case.
			return response == null ? null : new ShareResponse(response.getStatusCode());
		} catch (IOException | RuntimeException e) {
			Logger.warn(e, "Setting the permissions of folder {} failed", folderId);
			// onError gets a new IOException wrapping the cause, for I/O failures and for runtime
			// errors alike, such as URI.create rejecting a malformed base address.
			onError.accept(new IOException("Setting permissions failed", e));
			return null;
		}
	}

	/** The people the user already shares folders with. */
	public static List<ContactSuggestion> getContacts() {
		// Like the other list readers, this is empty when not signed in or when the request fails.
		return readList(get("/contacts"), ContactSuggestion::fromJson);
	}

	// ------------------------------------------------------------------ transport

	private static JsonArray toJson(List<Permission> permissions) {
		JsonArray array = new JsonArray();
		permissions.forEach(p -> array.add(p.toJson()));
		return array;
	}

	private static boolean isId(String id) {
		// The null check comes first so ObjectId.isValid is only given a string; it accepts
		// exactly 24 hexadecimal characters.
		return id != null && ObjectId.isValid(id);
	}

	private static JsonElement get(String path) {
		return send("GET", path, null);
	}

	private static List<String> postIds(String path, List<String> ids) {
		// A null list counts as failure and returns null; an empty list succeeds trivially without
		// a request.
		if (ids == null) {
			return null;
		}
		if (ids.isEmpty()) {
			return new ArrayList<>();
		}
		JsonObject body = new JsonObject();
		JsonArray array = new JsonArray();
		ids.forEach(array::add);
		body.add("ids", array);
		JsonElement data = send("POST", path, body);
		// Only an array counts as the list of ids done. A blank body (JsonNull) or an object gives
		// null, which callers read as failure.
		if (data == null || !data.isJsonArray()) {
			return null;
		}
		List<String> done = new ArrayList<>();
		// Non-primitive entries are skipped. For example, sending ids a and b and getting data [a]
		// returns [a], which tells the caller that b was not done.
		for (JsonElement id : data.getAsJsonArray()) {
			if (id.isJsonPrimitive()) {
				done.add(id.getAsString());
			}
		}
		return done;
	}

	private static <T> List<T> readList(JsonElement data, Function<JsonObject, T> reader) {
		// Missing or non-array data gives an immutable empty list; otherwise the result is a new
		// ArrayList that callers may modify.
		if (data == null || !data.isJsonArray()) {
			return Collections.emptyList();
		}
		List<T> items = new ArrayList<>();
		for (JsonElement element : data.getAsJsonArray()) {
			// Each element goes through readOne, so non-object elements and those the reader fails
			// on are dropped while the rest are kept.
			T item = readOne(element, reader);
			if (item != null) {
				items.add(item);
			}
		}
		return items;
	}

	private static <T> T readOne(JsonElement data, Function<JsonObject, T> reader) {
		if (data == null || !data.isJsonObject()) {
			return null;
		}
		try {
			return reader.apply(data.getAsJsonObject());
		} catch (RuntimeException e) {
			Logger.warn(e, "Unreadable team-sharing item {}", data);
			return null;
		}
	}

	/**
	 * Sends one request (see {@link #exchange}); the answer's {@code data} (JSON null when
	 * it has none), or null when nothing was sent or the request failed.
	 */
	private static JsonElement send(String method, String path, JsonObject body) {
		try {
			HttpResponse response = exchange(method, path, body);
			if (response == null) {
				return null;
			}
			// A non-successful status is logged and treated like a failed request, so callers
			// never see the code; setPermissions uses exchange to get it.
			if (!response.isSuccessful()) {
				Logger.warn("Team-sharing request {} {} failed: {}", method, path, response.getStatusCode());
				return null;
			}
			String text = response.getBody();
			// A successful empty body yields JsonNull, so callers that test for null still see
			// success.
			if (StringUtils.isBlank(text)) {
				return com.google.gson.JsonNull.INSTANCE;
			}
			// The answer is read as an object holding data; an answer without data also yields
			// JsonNull, and if parsing throws, the catch below returns null.
			JsonElement data = response.getJson().get("data");
			return data == null ? com.google.gson.JsonNull.INSTANCE : data;
		} catch (IOException | RuntimeException e) {
			Logger.warn(e, "Team-sharing request {} {} failed", method, path);
			return null;
		}
	}

	/** Sends one request with the account's token; null when nobody is signed in. */
	private static HttpResponse exchange(String method, String path, JsonObject body) throws IOException {
		// The token is read for every request, so the current sign-in is always the one used;
		// without a token nothing is sent.
		String token = AccountManager.INSTANCE.getAccessToken();
		if (StringUtils.isBlank(token)) {
			return null;
		}
		// URI.create throws IllegalArgumentException on a malformed address, which callers catch
		// as a RuntimeException.
		URI uri = URI.create(getBaseUrl() + path);
		HttpRequestFactory factory = HttpRequestFactory.getInstance();
		String json = body == null ? null : body.toString();
		// Only POST and PUT are matched; any other method string, GET included, is sent as a GET
		// without a body.
		HttpRequest request = switch (method) {
			case "POST" -> json == null ? factory.post(uri) : factory.postWithBody(uri, json);
			case "PUT" -> json == null ? factory.put(uri) : factory.putWithBody(uri, json);
			default -> factory.get(uri);
		};
		request.bearerToken(token);
		if (json != null) {
			// The JSON content type is set only when a body is sent.
			request.header("Content-Type", "application/json");
		}
		return request.execute();
	}
}
