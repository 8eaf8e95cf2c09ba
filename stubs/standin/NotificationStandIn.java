package standin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the push-notification server that the program polls every 20 minutes when push
 * notifications are on. It answers {@code GET /notifications} (also under any prefix, e.g.
 * {@code /v1/notifications}) with {@code {"data": [...]}} built from its own list, or with
 * {@code {"error": {"message": ...}}} once {@link #setError(String)} was called. Every other path
 * is a 404.
 * <p>
 * A notification is a JSON object: {@code id} (a UUID), {@code title}, {@code message}, and
 * optionally the targeting rules {@code editions} (e.g. {@code ["PRO"]}), {@code trial},
 * {@code licensed}, {@code minVersion}, {@code maxVersion}, {@code validFrom},
 * {@code validUntil} (ISO instants) and {@code showDuringWizard}.
 * <p>
 * Start: {@code mvn -q test-compile exec:java -Dexec.classpathScope=test
 * -Dexec.mainClass=standin.NotificationStandIn [-Dexec.args="PORT [notifications.json]"]} (port
 * 8772 by default; the optional file holds a JSON array of notifications, otherwise one sample
 * notification is served), then run the program with
 * {@code -Dmongoclient.notifications.url=http://127.0.0.1:8772}.
 */
public class NotificationStandIn {

	public static final int DEFAULT_PORT = 8772;

	private final List<JsonObject> notifications = new ArrayList<>();

	private final AtomicInteger requests = new AtomicInteger();

	private volatile String error;

	private HttpServer server;

	/**
	 * Starts a stand-in on 127.0.0.1 with an empty list; port 0 picks a free port (see
	 * {@link #getBaseUrl()}).
	 */
	public static NotificationStandIn start(int port) throws IOException {
		NotificationStandIn standIn = new NotificationStandIn();
		standIn.server = StandInHttp.start(port, standIn::handle);
		return standIn;
	}

	/** The address to give the program ({@code mongoclient.notifications.url}). */
	public String getBaseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** Adds a notification to the list served. */
	public synchronized NotificationStandIn add(JsonObject notification) {
		notifications.add(notification.deepCopy());
		return this;
	}

	/** Adds a notification without targeting rules (shown to everyone) and returns its id. */
	public UUID add(String title, String message) {
		UUID id = UUID.randomUUID();
		JsonObject notification = new JsonObject();
		notification.addProperty("id", id.toString());
		notification.addProperty("title", title);
		notification.addProperty("message", message);
		add(notification);
		return id;
	}

	public synchronized void clear() {
		notifications.clear();
	}

	/** From now on answers with this error (null: serve the list again). */
	public void setError(String message) {
		this.error = message;
	}

	/** How many times {@code /notifications} was asked for. */
	public int getRequestCount() {
		return requests.get();
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		if (!path.equals("/notifications") && !path.endsWith("/notifications")) {
			StandInHttp.json(exchange, 404, errorBody("Not found: " + path));
			return;
		}
		if (!"GET".equalsIgnoreCase(exchange.getRequestMethod())) {
			StandInHttp.json(exchange, 405, errorBody("Only GET is served"));
			return;
		}
		requests.incrementAndGet();
		String currentError = error;
		if (currentError != null) {
			StandInHttp.json(exchange, 200, errorBody(currentError));
			return;
		}
		JsonArray data = new JsonArray();
		synchronized (this) {
			for (JsonObject notification : notifications) {
				data.add(notification.deepCopy());
			}
		}
		JsonObject body = new JsonObject();
		body.add("data", data);
		StandInHttp.json(exchange, 200, body);
	}

	private static JsonObject errorBody(String message) {
		JsonObject error = new JsonObject();
		error.addProperty("message", message);
		JsonObject body = new JsonObject();
		body.add("error", error);
		return body;
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
		NotificationStandIn standIn = start(port);
		if (args.length > 1) {
			JsonElement list = JsonParser.parseString(Files.readString(Path.of(args[1]), StandardCharsets.UTF_8));
			for (JsonElement element : list.getAsJsonArray()) {
				standIn.add(element.getAsJsonObject());
			}
		} else {
			standIn.add("Welcome", "This notification comes from the local notification stand-in.");
		}
		Runtime.getRuntime().addShutdownHook(new Thread(standIn::stop));
		System.out.println("Notification stand-in on " + standIn.getBaseUrl() + " (GET /notifications)");
		Thread.currentThread().join();
	}
}
