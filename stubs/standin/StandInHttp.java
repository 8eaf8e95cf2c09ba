package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Small helpers shared by the HTTP stand-ins in this package: a server on 127.0.0.1, request
 * parameters from the query and from a form body, and JSON, HTML and redirect answers.
 */
final class StandInHttp {

	private StandInHttp() {
	}

	/**
	 * Starts a server on 127.0.0.1 that passes every request to the handler.
	 */
	static HttpServer start(int port, HttpHandler handler) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			try {
				handler.handle(exchange);
			} catch (RuntimeException e) {
				JsonObject error = new JsonObject();
				error.addProperty("error", "server_error");
				error.addProperty("error_description", String.valueOf(e));
				json(exchange, 500, error);
			} finally {
				exchange.close();
			}
		});
		server.setExecutor(Executors.newCachedThreadPool(runnable -> {
			Thread thread = new Thread(runnable, "stand-in http");
			thread.setDaemon(true);
			return thread;
		}));
		server.start();
		return server;
	}

	/**
	 * The parameters of the query string and, for a form POST, of the body (body values win).
	 */
	static Map<String, String> params(HttpExchange exchange) throws IOException {
		Map<String, String> params = new LinkedHashMap<>();
		parseInto(exchange.getRequestURI().getRawQuery(), params);
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
			try (InputStream in = exchange.getRequestBody()) {
				parseInto(new String(in.readAllBytes(), StandardCharsets.UTF_8), params);
			}
		}
		return params;
	}

	static void parseInto(String encoded, Map<String, String> params) {
		if (encoded == null || encoded.isEmpty()) {
			return;
		}
		for (String pair : encoded.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			// A name repeated in the query or the body keeps only its last value.
			params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
	}

	static String bearerToken(HttpExchange exchange) {
		String header = exchange.getRequestHeaders().getFirst("Authorization");
		return header != null && header.startsWith("Bearer ") ? header.substring(7).trim() : null;
	}

	static void json(HttpExchange exchange, int status, JsonObject body) throws IOException {
		send(exchange, status, "application/json; charset=utf-8", body.toString());
	}

	static void html(HttpExchange exchange, int status, String body) throws IOException {
		send(exchange, status, "text/html; charset=utf-8", body);
	}

	static void redirect(HttpExchange exchange, String location) throws IOException {
		exchange.getResponseHeaders().set("Location", location);
		exchange.sendResponseHeaders(302, -1);
	}

	static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.getResponseHeaders().set("Cache-Control", "no-store");
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		if (bytes.length > 0) {
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		}
	}

	/**
	 * The error answer of the OAuth endpoints.
	 */
	static JsonObject oauthError(String error, String description) {
		JsonObject body = new JsonObject();
		body.addProperty("error", error);
		body.addProperty("error_description", description);
		return body;
	}

	/**
	 * Adds a query parameter to an address that may already have a query.
	 */
	static String addParam(String url, String name, String value) {
		String encoded = java.net.URLEncoder.encode(name, StandardCharsets.UTF_8) + "="
				+ java.net.URLEncoder.encode(value, StandardCharsets.UTF_8);
		URI uri = URI.create(url);
		return url + (uri.getRawQuery() == null ? "?" : "&") + encoded;
	}

	static String escapeHtml(String text) {
		return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&#39;");
	}

	static int port(String[] args, int defaultPort) {
		return args.length > 0 ? Integer.parseInt(args[0]) : defaultPort;
	}
}
