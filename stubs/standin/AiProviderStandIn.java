/*
 * Serves the chat-completions and model-list endpoints on a local HttpServer. handle counts every
 * request, checks for a key, and routes by path suffix and method to chat or models. chat keeps
 * the last system and last user message and builds the reply text through answer, which callers
 * can also invoke directly.
 */
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for an AI provider's OpenAI-compatible HTTP API, as the AI helper calls it:
 * {@code POST .../chat/completions} (also Azure's {@code /openai/deployments/NAME/chat/completions})
 * and {@code GET .../models}. It needs a key ({@code Authorization: Bearer KEY} or
 * {@code api-key: KEY}, any non-empty value) and answers 401 without one.
 * <p>
 * It has no model behind it. The answer is built from the last user message by a fixed rule: every
 * {@code name = value}, {@code name: value} or {@code name is value} in the question becomes a
 * condition of a MongoDB find filter, and the answer is
 * {@code db.COLLECTION.find(FILTER)}, where COLLECTION is the first name the system prompt gives
 * after "Collection:" or "Collection name:" (else {@code collection}). So a run shows exactly what
 * was sent.
 * <p>
 * Start: {@code mvn -q test-compile exec:java -Dexec.classpathScope=test
 * -Dexec.mainClass=standin.AiProviderStandIn [-Dexec.args=PORT]} (port 8774 by default), then run
 * the program with {@code -Dai.openai.baseUrl=http://127.0.0.1:8774/v1} and any OpenAI key in the
 * AI settings.
 */
public class AiProviderStandIn {

	public static final int DEFAULT_PORT = 8774;

	/** The one model the stand-in lists (its id passes the settings page's chat-model filter). */
	public static final String MODEL_ID = "gpt-standin-echo";

	private static final Pattern CONDITION = Pattern.compile(
			"([A-Za-z_][\\w.]*)\\s*(?:=|:|\\bis\\b|\\bequals\\b)\\s*(\"[^\"]*\"|'[^']*'|[^\\s,;?]+)");
	private static final Pattern COLLECTION = Pattern.compile(
			"(?i)collection(?:\\s+name)?\\s*[:=]\\s*[\"'`]?([A-Za-z_][\\w.-]*)");

	private final AtomicInteger requests = new AtomicInteger();

	private HttpServer server;

	/** Starts a stand-in on 127.0.0.1; port 0 picks a free port (see {@link #getBaseUrl()}). */
	public static AiProviderStandIn start(int port) throws IOException {
		AiProviderStandIn standIn = new AiProviderStandIn();
		standIn.server = StandInHttp.start(port, standIn::handle);
		return standIn;
	}

	/** The base URL to give the program ({@code ai.openai.baseUrl}). */
	public String getBaseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/v1";
	}

	/** How many requests were answered (any path). */
	public int getRequestCount() {
		return requests.get();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		requests.incrementAndGet();
		String path = exchange.getRequestURI().getPath();
		String method = exchange.getRequestMethod();
		if (key(exchange) == null) {
			StandInHttp.json(exchange, 401, error("No API key provided.", "invalid_request_error"));
		} else if (path.endsWith("/chat/completions") && "POST".equals(method)) {
			chat(exchange);
		} else if (path.endsWith("/models") && "GET".equals(method)) {
			models(exchange);
		} else {
			StandInHttp.json(exchange, 404, error("Unknown path " + path, "invalid_request_error"));
		}
	}

	private static String key(HttpExchange exchange) {
		String bearer = StandInHttp.bearerToken(exchange);
		if (bearer != null && !bearer.isEmpty()) {
			return bearer;
		}
		String apiKey = exchange.getRequestHeaders().getFirst("api-key");
		return apiKey == null || apiKey.isBlank() ? null : apiKey;
	}

	private void models(HttpExchange exchange) throws IOException {
		JsonObject model = new JsonObject();
		model.addProperty("id", MODEL_ID);
		model.addProperty("object", "model");
		model.addProperty("created", Instant.now().getEpochSecond());
		model.addProperty("owned_by", "standin");
		JsonArray data = new JsonArray();
		data.add(model);
		JsonObject body = new JsonObject();
		body.addProperty("object", "list");
		body.add("data", data);
		StandInHttp.json(exchange, 200, body);
	}

	private void chat(HttpExchange exchange) throws IOException {
		JsonObject request;
		try (InputStream in = exchange.getRequestBody()) {
			JsonElement parsed = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			request = parsed.isJsonObject() ? parsed.getAsJsonObject() : null;
		} catch (RuntimeException e) {
			request = null;
		}
		if (request == null || !request.has("messages") || !request.get("messages").isJsonArray()) {
			StandInHttp.json(exchange, 400, error("The body must be a JSON object with a messages array.",
					"invalid_request_error"));
			return;
		}
		// OpenAI's API answers stream: true with server-sent events; this stub refuses it with
		// 400.
		if (request.has("stream") && request.get("stream").getAsBoolean()) {
			StandInHttp.json(exchange, 400, error("Streaming is not supported by this stand-in.",
					"invalid_request_error"));
			return;
		}
		String system = "";
		String question = "";
		for (JsonElement element : request.getAsJsonArray("messages")) {
			JsonObject message = element.getAsJsonObject();
			String role = message.has("role") ? message.get("role").getAsString() : "";
			String content = text(message.get("content"));
			if ("system".equals(role)) {
				system = content;
			} else if ("user".equals(role)) {
				question = content;
			}
		}
		String answer = answer(system, question);

		JsonObject reply = new JsonObject();
		reply.addProperty("role", "assistant");
		reply.addProperty("content", answer);
		JsonObject choice = new JsonObject();
		choice.addProperty("index", 0);
		choice.add("message", reply);
		choice.addProperty("finish_reason", "stop");
		JsonArray choices = new JsonArray();
		choices.add(choice);
		JsonObject usage = new JsonObject();
		// Usage counts whitespace-separated words, not tokens as OpenAI does: a system prompt "a
		// b" and a question "x = 1" give prompt_tokens 2 + 3 = 5.
		int promptTokens = words(system) + words(question);
		int answerTokens = words(answer);
		usage.addProperty("prompt_tokens", promptTokens);
		usage.addProperty("completion_tokens", answerTokens);
		usage.addProperty("total_tokens", promptTokens + answerTokens);
		JsonObject body = new JsonObject();
		body.addProperty("id", "chatcmpl-" + UUID.randomUUID());
		body.addProperty("object", "chat.completion");
		body.addProperty("created", Instant.now().getEpochSecond());
		body.addProperty("model", request.has("model") ? request.get("model").getAsString() : MODEL_ID);
		body.add("choices", choices);
		body.add("usage", usage);
		StandInHttp.json(exchange, 200, body);
	}

	/** The find query the rule builds from the question, for the collection the system prompt names. */
	static String answer(String system, String question) {
		Matcher collection = COLLECTION.matcher(system == null ? "" : system);
		String name = collection.find() ? collection.group(1) : "collection";
		Map<String, JsonElement> conditions = new LinkedHashMap<>();
		Matcher condition = CONDITION.matcher(question == null ? "" : question);
		while (condition.find()) {
			conditions.put(condition.group(1), value(condition.group(2)));
		}
		JsonObject filter = new JsonObject();
		conditions.forEach(filter::add);
		return "db." + name + ".find(" + filter + ")";
	}

	private static JsonElement value(String raw) {
		if (raw.length() >= 2 && (raw.startsWith("\"") && raw.endsWith("\"") || raw.startsWith("'") && raw.endsWith("'"))) {
			return new JsonPrimitive(raw.substring(1, raw.length() - 1));
		}
		if ("true".equalsIgnoreCase(raw) || "false".equalsIgnoreCase(raw)) {
			return new JsonPrimitive(Boolean.parseBoolean(raw));
		}
		try {
			return new JsonPrimitive(raw.contains(".") ? (Number) Double.parseDouble(raw) : (Number) Long.parseLong(raw));
		} catch (NumberFormatException e) {
			return new JsonPrimitive(raw);
		}
	}

	/** Message content as text: a string, or the text parts of a content array. */
	private static String text(JsonElement content) {
		if (content == null || content.isJsonNull()) {
			return "";
		}
		if (content.isJsonPrimitive()) {
			return content.getAsString();
		}
		StringBuilder text = new StringBuilder();
		if (content.isJsonArray()) {
			for (JsonElement part : content.getAsJsonArray()) {
				if (part.isJsonObject() && part.getAsJsonObject().has("text")) {
					text.append(part.getAsJsonObject().get("text").getAsString());
				}
			}
		}
		return text.toString();
	}

	private static int words(String text) {
		return text == null || text.isBlank() ? 0 : text.trim().split("\\s+").length;
	}

	private static JsonObject error(String message, String type) {
		JsonObject detail = new JsonObject();
		detail.addProperty("message", message);
		detail.addProperty("type", type);
		JsonObject body = new JsonObject();
		body.add("error", detail);
		return body;
	}

	public static void main(String[] args) throws Exception {
		AiProviderStandIn standIn = start(StandInHttp.port(args, DEFAULT_PORT));
		Runtime.getRuntime().addShutdownHook(new Thread(standIn::stop));
		System.out.println("AI provider stand-in (OpenAI-compatible) on " + standIn.getBaseUrl());
		Thread.currentThread().join();
	}
}
