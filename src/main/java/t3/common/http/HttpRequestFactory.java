/*
 * Defines how HttpRequest objects are made, one method per HTTP method and body kind. Callers get
 * the shared default client through getInstance, then set headers and call execute on the returned
 * request. Every method declares IOException, so an implementation may refuse to make a request.
 */
package t3.common.http;

import java.io.IOException;
import java.net.URI;
import java.util.Map;

/**
 * Makes HTTP requests, one method per kind of request. {@link #getInstance()} is the program's
 * client ({@link HttpClient}); other implementations may refuse requests.
 */
public interface HttpRequestFactory {

	/**
	 * The program's shared client with the default settings.
	 */
	static HttpRequestFactory getInstance() {
		// Returns the same instance on every call; it is created on first use.
		return HttpClient.getDefault();
	}

	HttpRequest get(URI uri) throws IOException;

	HttpRequest post(URI uri) throws IOException;

	/**
	 * A request carrying the parameters as an URL-encoded form, as token and device-code
	 * endpoints expect (these accept it only as a POST body).
	 */
	HttpRequest getWithParams(URI uri, Map<String, String> queryParams) throws IOException;

	/**
	 * A GET whose body is JSON text; the body is sent because it is not null.
	 */
	HttpRequest getWithBody(URI url, String body) throws IOException;

	HttpRequest put(URI uri) throws IOException;

	HttpRequest postWithBody(URI url, String body) throws IOException;

	HttpRequest putWithBody(URI url, String body) throws IOException;

	/** Same as {@link #get(URI)}. */
	default HttpRequest request(URI uri) throws IOException {
		// Callers that only know an address get a plain GET.
		return get(uri);
	}
}
