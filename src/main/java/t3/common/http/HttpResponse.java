/*
 * An immutable holder for the status code and body text that HttpRequest.execute produces. It adds
 * helpers to classify the status, to name it through Apache HttpCore's English reason catalog, and
 * to parse the body as a Gson JSON object. The paired accessors return the same fields.
 */
package t3.common.http;

import java.util.Locale;

import org.apache.http.impl.EnglishReasonPhraseCatalog;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

/**
 * The answer to an {@link HttpRequest}: status code, reason phrase and body text.
 */
public final class HttpResponse {

	private final int statusCode;
	private final String body;

	public HttpResponse(int statusCode, String body) {
		this.statusCode = statusCode;
		// A null body is stored as "", so getBody and getJson never see null.
		this.body = body == null ? "" : body;
	}

	public int getStatusCode() {
		return statusCode;
	}

	/** Same as {@link #getStatusCode()}. */
	public int statusCode() {
		return statusCode;
	}

	/**
	 * The body as text; empty, never null, when there was none.
	 */
	public String getBody() {
		return body;
	}

	/** Same as {@link #getBody()}. */
	public String body() {
		return body;
	}

	/**
	 * The standard reason phrase of the status code ("OK", "Not Found", ...), or "HTTP " and the
	 * code for codes without one.
	 */
	public String getReason() {
		String reason = EnglishReasonPhraseCatalog.INSTANCE.getReason(statusCode, Locale.ENGLISH);
		// For example, 404 gives "Not Found", while a code with no standard phrase, such as 299,
		// gives "HTTP 299".
		return reason != null ? reason : "HTTP " + statusCode;
	}

	/**
	 * True for a 2xx status.
	 */
	public boolean isSuccessful() {
		// 3xx and higher codes count as failures; the client follows redirects itself, so 3xx
		// codes reach here only when a redirect is not followed.
		return statusCode >= 200 && statusCode < 300;
	}

	/**
	 * The body read as a JSON object.
	 *
	 * @throws JsonParseException if the body is not a JSON object
	 */
	public JsonObject getJson() {
		// Malformed text throws Gson's JsonSyntaxException, which is a kind of JsonParseException.
		JsonElement element = JsonParser.parseString(body);
		if (!element.isJsonObject()) {
			// Well-formed JSON that is not an object, such as "[1,2]", is also refused.
			throw new JsonParseException("The response body is not a JSON object");
		}
		return element.getAsJsonObject();
	}

	@Override
	public String toString() {
		return "HTTP " + statusCode + " " + getReason();
	}
}
