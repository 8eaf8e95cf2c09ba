/*
 * Every request is counted first and gets 401 when its bearer token is missing or empty. Otherwise
 * the path is split on slashes, the body is read as a JSON object, and route picks the handler
 * while the instance lock is held, so the test helpers and requests never interleave. A null
 * result becomes 404, a Refused becomes its own status, and anything else is wrapped under data.
 */
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.bson.types.ObjectId;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the team-sharing server (shared folders with their members, roles and resources,
 * folder invitations and Quick Share requests), speaking the protocol described on
 * {@code t3.sharing.api.InvitationRepository}: answers are {@code {"data": ...}}, ids are hex
 * strings, every request needs a bearer token (any non-empty one; {@link #addUser} names the
 * person a token stands for). It keeps everything in memory: accepting or declining removes
 * invitations and requests; folders can be created, left, deleted and renamed; only a folder's
 * admins may change who has access (403) and a folder keeps at least one admin (400); Quick
 * Share requests sent to people are listed to those people only. It counts every request it receives, so a test
 * can check that the program contacts it not at all while team sharing is not allowed (no
 * licence granting it).
 * <p>
 * Start: {@code mvn -q test-compile exec:java -Dexec.classpathScope=test
 * -Dexec.mainClass=standin.TeamSharingStandIn [-Dexec.args="PORT"]} (port 8773 by default), then
 * run the program with {@code -Dmongoclient.sharing.url=http://127.0.0.1:8773}.
 */
public class TeamSharingStandIn {

	public static final int DEFAULT_PORT = 8773;

	private final Map<String, JsonObject> invitations = new LinkedHashMap<>();

	private final Map<String, JsonObject> quickShares = new LinkedHashMap<>();

	private final Map<String, String> folders = new LinkedHashMap<>();

	/** Per folder: its people by lower-case e-mail address ({@code {"email", "name", "role", "joined"}}). */
	private final Map<String, Map<String, JsonObject>> members = new LinkedHashMap<>();

	private final Map<String, JsonArray> resources = new LinkedHashMap<>();

	/** Who each token stands for: {@code {"email", "name"}}. */
	private final Map<String, JsonObject> users = new LinkedHashMap<>();

	/** A failed request's status. */
	private static final class Refused extends RuntimeException {
		final int status;

		Refused(int status, String message) {
			super(message);
			this.status = status;
		}
	}

	private final AtomicInteger requests = new AtomicInteger();

	private HttpServer server;

	/** Starts a stand-in on 127.0.0.1 with empty lists; port 0 picks a free port. */
	public static TeamSharingStandIn start(int port) throws IOException {
		TeamSharingStandIn standIn = new TeamSharingStandIn();
		standIn.server = StandInHttp.start(port, standIn::handle);
		return standIn;
	}

	/** The address to give the program ({@code mongoclient.sharing.url}). */
	public String getBaseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** How many requests were received (any path). */
	public int getRequestCount() {
		return requests.get();
	}

	/** Adds a folder invitation from the inviter to the folder (created if new); returns its id. */
	public synchronized String addInvitation(String inviterEmail, String folderName, String role) {
		String folderId = new ObjectId().toHexString();
		folders.put(folderId, folderName);
		JsonObject invitation = new JsonObject();
		String id = new ObjectId().toHexString();
		invitation.addProperty("id", id);
		invitation.addProperty("folderId", folderId);
		invitation.addProperty("folderName", folderName);
		invitation.add("inviter", user(inviterEmail));
		invitation.addProperty("role", role);
		invitations.put(id, invitation);
		return id;
	}

	/** Adds a Quick Share request of a MongoDB connection; returns its id. */
	public synchronized String addConnectionShare(String senderEmail, String name, String uri) {
		JsonObject content = new JsonObject();
		content.addProperty("name", name);
		content.addProperty("uri", uri);
		JsonObject share = new JsonObject();
		String id = new ObjectId().toHexString();
		share.addProperty("id", id);
		share.addProperty("name", name);
		share.addProperty("type", "MONGODB_CONNECTION");
		share.add("sender", user(senderEmail));
		share.add("content", content);
		quickShares.put(id, share);
		return id;
	}

	/** Makes the token stand for this person. */
	public synchronized void addUser(String token, String email, String name) {
		users.put(token, user(email, name));
	}

	/** The folder's people and roles (e-mail address to role name). */
	public synchronized Map<String, String> getMembers(String folderId) {
		Map<String, String> roles = new LinkedHashMap<>();
		members.getOrDefault(folderId, Map.of()).values()
				.forEach(m -> roles.put(m.get("email").getAsString(), m.get("role").getAsString()));
		return roles;
	}

	/** The names of the resources copied into the folder. */
	public synchronized List<String> getResourceNames(String folderId) {
		List<String> names = new ArrayList<>();
		resources.getOrDefault(folderId, new JsonArray()).forEach(r -> names.add(r.getAsJsonObject().get("name").getAsString()));
		return names;
	}

	public synchronized Map<String, String> getFolders() {
		return new LinkedHashMap<>(folders);
	}

	private static JsonObject user(String email) {
		return user(email, null);
	}

	private static JsonObject user(String email, String name) {
		JsonObject user = new JsonObject();
		user.addProperty("email", email);
		if (name != null) {
			user.addProperty("name", name);
		}
		return user;
	}

	private void handle(HttpExchange exchange) throws IOException {
		requests.incrementAndGet();
		String token = StandInHttp.bearerToken(exchange);
		if (token == null || token.isEmpty()) {
			StandInHttp.json(exchange, 401, error("Not signed in"));
			return;
		}
		String method = exchange.getRequestMethod().toUpperCase();
		String[] path = exchange.getRequestURI().getPath().replaceAll("^/+|/+$", "").split("/");
		JsonObject body = readBody(exchange);
		synchronized (this) {
			JsonObject me = users.getOrDefault(token, user(token));
			JsonElement data;
			try {
				data = route(method, path, body, me);
			} catch (Refused e) {
				StandInHttp.json(exchange, e.status, error(e.getMessage()));
				return;
			}
			if (data == null) {
				StandInHttp.json(exchange, 404, error("Not found"));
				return;
			}
			JsonObject answer = new JsonObject();
			answer.add("data", data);
			StandInHttp.json(exchange, 200, answer);
		}
	}

	private JsonElement route(String method, String[] path, JsonObject body, JsonObject me) {
		String first = path.length > 0 ? path[0] : "";
		String email = me.get("email").getAsString();
		if ("invitations".equals(first)) {
			return items(method, path, body, invitations, false);
		}
		if ("quickshares".equals(first)) {
			if (path.length == 1 && "POST".equals(method) && body != null) {
				return sendQuickShare(body, me);
			}
			if (path.length == 3 && "accept".equals(path[2]) && "POST".equals(method)) {
				return quickShares.remove(path[1]) != null ? new JsonObject() : null;
			}
			Map<String, JsonObject> mine = new LinkedHashMap<>();
			quickShares.forEach((id, share) -> {
				if (!share.has("recipient") || share.get("recipient").getAsString().equalsIgnoreCase(email)) {
					mine.put(id, share);
				}
			});
			Set<String> before = new HashSet<>(mine.keySet());
			JsonElement answer = items(method, path, body, mine, true);
			before.removeAll(mine.keySet());
			quickShares.keySet().removeAll(before);
			return answer;
		}
		if ("contacts".equals(first) && "GET".equals(method)) {
			return contacts(email);
		}
		if ("folders".equals(first) && path.length == 1) {
			return "POST".equals(method) && body != null ? createFolder(body, me) : myFolders(email);
		}
		if ("folders".equals(first) && path.length == 3 && members.containsKey(path[1])
				&& ("permissions".equals(path[2]) || "resources".equals(path[2]))) {
			return folderContent(method, path[1], path[2], body, email);
		}
		if ("folders".equals(first) && path.length >= 2 && folders.containsKey(path[1])) {
			if (path.length == 3 && "POST".equals(method) && ("leave".equals(path[2]) || "delete".equals(path[2]))) {
				Map<String, JsonObject> people = members.get(path[1]);
				if ("leave".equals(path[2]) && people != null) {
					people.remove(email.toLowerCase());
				} else {
					folders.remove(path[1]);
					members.remove(path[1]);
				}
				return new JsonObject();
			}
			if (path.length == 2 && "PUT".equals(method) && body != null && body.has("name")) {
				folders.put(path[1], body.get("name").getAsString());
				return body;
			}
		}
		return null;
	}

	private JsonObject createFolder(JsonObject body, JsonObject me) {
		String name = body.has("name") ? body.get("name").getAsString().strip() : "";
		if (name.isEmpty()) {
			throw new Refused(400, "A folder needs a name");
		}
		String id = new ObjectId().toHexString();
		folders.put(id, name);
		Map<String, JsonObject> people = new LinkedHashMap<>();
		JsonObject admin = me.deepCopy();
		admin.addProperty("role", "ADMIN");
		admin.addProperty("joined", true);
		people.put(key(admin), admin);
		members.put(id, people);
		resources.put(id, new JsonArray());
		if (body.has("permissions")) {
			setPermissions(id, body.getAsJsonArray("permissions"), me.get("email").getAsString(), true);
		}
		return folder(id, "ADMIN");
	}

	private JsonArray myFolders(String email) {
		JsonArray list = new JsonArray();
		members.forEach((id, people) -> {
			JsonObject member = people.get(email.toLowerCase());
			if (member != null) {
				list.add(folder(id, member.get("role").getAsString()));
			}
		});
		return list;
	}

	private JsonObject folder(String id, String role) {
		JsonObject folder = new JsonObject();
		folder.addProperty("id", id);
		folder.addProperty("name", folders.get(id));
		folder.addProperty("role", role);
		return folder;
	}

	private JsonElement folderContent(String method, String id, String what, JsonObject body, String email) {
		JsonObject member = members.get(id).get(email.toLowerCase());
		if (member == null) {
			throw new Refused(403, "Not a member of this folder");
		}
		if ("GET".equals(method)) {
			JsonArray list = new JsonArray();
			("permissions".equals(what) ? members.get(id).values() : resources.get(id).asList())
					.forEach(item -> list.add(item.deepCopy()));
			return list;
		}
		if (!"ADMIN".equals(member.get("role").getAsString())) {
			throw new Refused(403, "Only admins may change the folder");
		}
		if ("permissions".equals(what) && "PUT".equals(method) && body != null && body.has("permissions")) {
			setPermissions(id, body.getAsJsonArray("permissions"), email, false);
			return folderContent("GET", id, what, null, email);
		}
		if ("resources".equals(what) && "POST".equals(method) && body != null && body.has("resources")) {
			resources.get(id).addAll(body.getAsJsonArray("resources"));
			return body.getAsJsonArray("resources");
		}
		return null;
	}

	/**
	 * Sets the folder's people to the list (when {@code adding}, the list only adds people): the
	 * ones left out lose access, new ones are invited. Refused when no admin would remain.
	 */
	private void setPermissions(String id, JsonArray permissions, String email, boolean adding) {
		Map<String, JsonObject> people = members.get(id);
		Map<String, JsonObject> next = new LinkedHashMap<>(adding ? people : Map.of());
		for (JsonElement element : permissions) {
			JsonObject asked = element.getAsJsonObject();
			String who = key(asked);
			JsonObject member = people.containsKey(who) ? people.get(who).deepCopy() : user(asked.get("email").getAsString());
			if (!member.has("joined")) {
				member.addProperty("joined", false);
			}
			member.addProperty("role", "ADMIN".equals(asked.get("role").getAsString()) ? "ADMIN" : "READONLY");
			if (!adding || !people.containsKey(who)) {
				next.put(who, member);
			}
		}
		if (next.values().stream().noneMatch(m -> "ADMIN".equals(m.get("role").getAsString()))) {
			throw new Refused(400, "A folder needs at least one admin");
		}
		people.clear();
		people.putAll(next);
	}

	private JsonArray contacts(String email) {
		Map<String, JsonObject> found = new LinkedHashMap<>();
		members.values().stream().filter(people -> people.containsKey(email.toLowerCase()))
				.forEach(people -> people.forEach((who, m) -> {
					if (!who.equals(email.toLowerCase())) {
						found.put(who, user(m.get("email").getAsString(), m.has("name") ? m.get("name").getAsString() : null));
					}
				}));
		JsonArray list = new JsonArray();
		found.values().forEach(list::add);
		return list;
	}

	/** Files one request for each recipient; answers their ids. */
	private JsonArray sendQuickShare(JsonObject body, JsonObject me) {
		JsonArray ids = new JsonArray();
		for (JsonElement recipient : body.getAsJsonArray("recipients")) {
			JsonObject share = new JsonObject();
			String id = new ObjectId().toHexString();
			share.addProperty("id", id);
			share.add("name", body.get("name"));
			share.add("type", body.get("type"));
			share.add("sender", me.deepCopy());
			share.add("content", body.get("content"));
			share.addProperty("recipient", recipient.getAsString());
			quickShares.put(id, share);
			ids.add(id);
		}
		if (ids.isEmpty()) {
			throw new Refused(400, "No recipients");
		}
		return ids;
	}

	private static String key(JsonObject person) {
		return person.get("email").getAsString().toLowerCase();
	}

	/** Lists (previews without content for quick shares), gets one, or accepts/declines by ids. */
	private static JsonElement items(String method, String[] path, JsonObject body, Map<String, JsonObject> items,
			boolean preview) {
		if (path.length == 1 && "GET".equals(method)) {
			JsonArray list = new JsonArray();
			for (JsonObject item : items.values()) {
				JsonObject copy = item.deepCopy();
				if (preview) {
					copy.remove("content");
				}
				list.add(copy);
			}
			return list;
		}
		if (path.length == 2 && "GET".equals(method)) {
			JsonObject item = items.get(path[1]);
			return item == null ? null : item.deepCopy();
		}
		if (path.length == 2 && "POST".equals(method) && ("accept".equals(path[1]) || "decline".equals(path[1]))) {
			JsonArray done = new JsonArray();
			if (body != null && body.has("ids")) {
				List<String> ids = new ArrayList<>();
				body.getAsJsonArray("ids").forEach(id -> ids.add(id.getAsString()));
				for (String id : ids) {
					if (items.remove(id) != null) {
						done.add(id);
					}
				}
			}
			return done;
		}
		return null;
	}

	private static JsonObject readBody(HttpExchange exchange) throws IOException {
		try (InputStream in = exchange.getRequestBody()) {
			String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			if (text.isBlank()) {
				return null;
			}
			JsonElement element = JsonParser.parseString(text);
			return element.isJsonObject() ? element.getAsJsonObject() : null;
		}
	}

	private static JsonObject error(String message) {
		JsonObject error = new JsonObject();
		error.addProperty("message", message);
		JsonObject body = new JsonObject();
		body.add("error", error);
		return body;
	}

	public static void main(String[] args) throws Exception {
		int port = StandInHttp.port(args, DEFAULT_PORT);
		TeamSharingStandIn standIn = start(port);
		standIn.addInvitation("colleague@example.com", "Team connections", "READONLY");
		standIn.addConnectionShare("colleague@example.com", "Local server", "mongodb://127.0.0.1:27017");
		Runtime.getRuntime().addShutdownHook(new Thread(standIn::stop));
		System.out.println("Team-sharing stand-in on " + standIn.getBaseUrl());
		Thread.currentThread().join();
	}
}
