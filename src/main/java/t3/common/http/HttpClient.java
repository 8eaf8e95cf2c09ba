/*
 * Wraps one JDK HttpClient built from a ClientConfig and acts as the factory for HttpRequest
 * objects. Each request keeps a reference back to this client, which it uses to send and to read
 * the default request timeout. A lazily created shared instance serves
 * HttpRequestFactory.getInstance and HttpRequest.builder. formEncode turns parameter maps into
 * form bodies.
 */
package t3.common.http;

import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * The program's HTTP client, on the JDK's client, with the settings of a {@link ClientConfig}.
 * Redirects are followed (not from https to http).
 */
public class HttpClient implements HttpRequestFactory {

	/**
	 * Declared volatile so the double-checked locking in getDefault sees a fully built client.
	 */
	private static volatile HttpClient defaultClient;

	private final ClientConfig config;
	private final java.net.http.HttpClient client;

	protected HttpClient(ClientConfig config) {
		this.config = config;
		// The connect timeout is fixed when the JDK client is built, while the request timeout is
		// applied per request in HttpRequest.execute.
		java.net.http.HttpClient.Builder builder = java.net.http.HttpClient.newBuilder()
				.connectTimeout(config.getConnectTimeout())
				.followRedirects(java.net.http.HttpClient.Redirect.NORMAL);
		// When the selector is null, the builder's proxy setting is left untouched.
		if (config.getProxySelector() != null) {
			builder.proxy(config.getProxySelector());
		}
		this.client = builder.build();
	}

	/**
	 * A client with the given settings.
	 */
	public static HttpClient create(ClientConfig config) {
		// A null config falls back to the defaults, so callers may pass null.
		return new HttpClient(config != null ? config : ClientConfig.create());
	}

	/**
	 * The shared client with the default settings.
	 */
	static HttpClient getDefault() {
		// Reads the volatile field once, and locks only while it is still unset. The second check
		// inside the lock stops two threads from each creating a client.
		HttpClient client = defaultClient;
		if (client == null) {
			synchronized (HttpClient.class) {
				if (defaultClient == null) {
					defaultClient = create(ClientConfig.create());
				}
				client = defaultClient;
			}
		}
		return client;
	}

	ClientConfig getConfig() {
		return config;
	}

	java.net.http.HttpClient getClient() {
		return client;
	}

	@Override
	public HttpRequest get(URI uri) {
		return new HttpRequest(this, "GET", uri, null);
	}

	@Override
	public HttpRequest post(URI uri) {
		// The empty string gives a body of zero length rather than no body at all.
		return new HttpRequest(this, "POST", uri, "");
	}

	@Override
	public HttpRequest getWithParams(URI uri, Map<String, String> queryParams) {
		// Sent as a POST whose body is the encoded parameters, not as a query string. A null or
		// empty map gives an empty body.
		return new HttpRequest(this, "POST", uri, formEncode(queryParams))
				.header("Content-Type", "application/x-www-form-urlencoded")
				.header("Accept", "application/json");
	}

	@Override
	public HttpRequest getWithBody(URI url, String body) {
		// A GET that carries a JSON body, which execute sends because the body is not null.
		return new HttpRequest(this, "GET", url, body).header("Content-Type", "application/json");
	}

	@Override
	public HttpRequest put(URI uri) {
		return new HttpRequest(this, "PUT", uri, "");
	}

	@Override
	public HttpRequest postWithBody(URI url, String body) {
		return new HttpRequest(this, "POST", url, body).header("Content-Type", "application/json");
	}

	@Override
	public HttpRequest putWithBody(URI url, String body) {
		return new HttpRequest(this, "PUT", url, body).header("Content-Type", "application/json");
	}

	/**
	 * Encodes the parameters as "a=1&b=2"; parameters with a null value are left out.
	 */
	static String formEncode(Map<String, String> params) {
		if (params == null) {
			return "";
		}
		// Entries with a null key or value are skipped, and keys and values are encoded as UTF-8.
		// For example, {q: "a b", x: null} gives "q=a+b", since URLEncoder turns a space into "+".
		return params.entrySet().stream()
				.filter(e -> e.getKey() != null && e.getValue() != null)
				.map(e -> URLEncoder.encode(e.getKey(), StandardCharsets.UTF_8) + "="
						+ URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8))
				.collect(Collectors.joining("&"));
	}
}
