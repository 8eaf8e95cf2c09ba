package standin;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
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
 * Stand-in for the team-sharing server (folder invitations and Quick Share requests), speaking the
 * protocol described on {@code t3.sharing.api.InvitationRepository}: answers are
 * {@code {"data": ...}}, ids are hex strings, every request needs a bearer token (any non-empty
 * one). It serves its own lists of invitations and requests; accepting or declining removes them,
 * and folders can be left, deleted and renamed. It counts every request it receives, so a test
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

	public synchronized Map<String, String> getFolders() {
		return new LinkedHashMap<>(folders);
	}

	private static JsonObject user(String email) {
		JsonObject user = new JsonObject();
		user.addProperty("email", email);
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
			JsonElement data = route(method, path, body);
			if (data == null) {
				StandInHttp.json(exchange, 404, error("Not found"));
				return;
			}
			JsonObject answer = new JsonObject();
			answer.add("data", data);
			StandInHttp.json(exchange, 200, answer);
		}
	}

	private JsonElement route(String method, String[] path, JsonObject body) {
		String first = path.length > 0 ? path[0] : "";
		if ("invitations".equals(first)) {
			return items(method, path, body, invitations, false);
		}
		if ("quickshares".equals(first)) {
			if (path.length == 3 && "accept".equals(path[2]) && "POST".equals(method)) {
				return quickShares.remove(path[1]) != null ? new JsonObject() : null;
			}
			return items(method, path, body, quickShares, true);
		}
		if ("folders".equals(first) && path.length >= 2 && folders.containsKey(path[1])) {
			if (path.length == 3 && "POST".equals(method) && ("leave".equals(path[2]) || "delete".equals(path[2]))) {
				folders.remove(path[1]);
				return new JsonObject();
			}
			if (path.length == 2 && "PUT".equals(method) && body != null && body.has("name")) {
				folders.put(path[1], body.get("name").getAsString());
				return body;
			}
		}
		return null;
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
