/*
 * A mutable builder for one HTTP call: the method and client are fixed at creation, and the
 * address, headers, body and timeout are set through chained calls. execute turns these fields
 * into a JDK request, sends it synchronously on the owning client and wraps the status and body
 * text in an HttpResponse. Each execute builds a new JDK request from the current fields, so the
 * same object can be sent again after changes. Nothing in the class is synchronized.
 */
package t3.common.http;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpRequest.BodyPublisher;
import java.net.http.HttpRequest.BodyPublishers;
import java.net.http.HttpResponse.BodyHandlers;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One HTTP request, built fluently and sent with {@link #execute()} (or {@link #send()}). Requests
 * come from an {@link HttpRequestFactory} or from {@link #builder()}.
 */
public final class HttpRequest {

	private final HttpClient client;
	private final String method;
	/**
	 * A LinkedHashMap sends headers in the order they were set. Names match exactly, so "Accept"
	 * and "accept" are kept as separate entries.
	 */
	private final Map<String, String> headers = new LinkedHashMap<>();
	private URI uri;
	/**
	 * null means no body is sent, and an empty string means a body of zero length.
	 */
	private String body;
	/**
	 * null means the client's configured request timeout applies.
	 */
	private Duration timeout;

	HttpRequest(HttpClient client, String method, URI uri, String body) {
		this.client = client;
		this.method = method;
		this.uri = uri;
		this.body = body;
	}

	/**
	 * A GET request on the default client; set its address with {@link #uri(URI)}.
	 */
	public static HttpRequest builder() {
		// Always a GET here; calling body(...) afterwards turns it into a GET that carries a body.
		return new HttpRequest(HttpClient.getDefault(), "GET", null, null);
	}

	/**
	 * Sets the address.
	 */
	public HttpRequest uri(URI uri) {
		this.uri = uri;
		return this;
	}

	/**
	 * Sets a header, replacing one of the same name.
	 */
	public HttpRequest header(String name, String value) {
		headers.put(name, value);
		return this;
	}

	/**
	 * Sends the token as "Authorization: Bearer ...".
	 */
	public HttpRequest bearerToken(String token) {
		return header("Authorization", "Bearer " + token);
	}

	/**
	 * Sets the body text (sent with POST and PUT, and with GET when set).
	 */
	public HttpRequest body(String body) {
		this.body = body;
		return this;
	}

	/**
	 * Sets how long this request may take, instead of the client's setting.
	 */
	public HttpRequest timeout(Duration timeout) {
		this.timeout = timeout;
		return this;
	}

	public URI getUri() {
		return uri;
	}

	public String getMethod() {
		return method;
	}

	/**
	 * Sends the request and reads the whole answer.
	 *
	 * @throws IOException if there is no address, the server cannot be reached, or the wait is
	 *             interrupted
	 */
	public HttpResponse execute() throws IOException {
		if (uri == null) {
			throw new IOException("No address set for the request");
		}
		// A timeout set on this request wins; otherwise the client's config applies, for example
		// 30 s with the defaults.
		java.net.http.HttpRequest.Builder builder = java.net.http.HttpRequest.newBuilder(uri)
				.timeout(timeout != null ? timeout : client.getConfig().getRequestTimeout());
		headers.forEach(builder::header);
		// Body text is encoded as UTF-8, and a null body sends nothing, even for POST or PUT.
		BodyPublisher publisher = body == null ? BodyPublishers.noBody() : BodyPublishers.ofString(body, StandardCharsets.UTF_8);
		builder.method(method, publisher);
		try {
			// Blocks until the whole answer is read as UTF-8 text. A timeout or connection failure
			// surfaces as an IOException thrown by the JDK client.
			java.net.http.HttpResponse<String> response = client.getClient().send(builder.build(),
					BodyHandlers.ofString(StandardCharsets.UTF_8));
			return new HttpResponse(response.statusCode(), response.body());
		} catch (InterruptedException e) {
			// Restores the interrupt flag so code further up the stack still sees the
			// interruption.
			Thread.currentThread().interrupt();
			throw new IOException("Interrupted while waiting for " + uri, e);
		} catch (IllegalArgumentException e) {
			throw new IOException("Invalid request to " + uri + ": " + e.getMessage(), e);
		}
	}

	/** Same as {@link #execute()}. */
	public HttpResponse send() throws IOException {
		return execute();
	}

	@Override
	public String toString() {
		return method + " " + uri;
	}
}
