/*
 * Holds an immutable bundle of connect timeout, per-request timeout and proxy selector. HttpClient
 * reads it when it builds the JDK client, and HttpRequest reads it for each request. create()
 * gives the defaults, and the with methods return changed copies that leave the original
 * untouched.
 */
package t3.common.http;

import java.net.ProxySelector;
import java.time.Duration;

/**
 * Settings of the HTTP client: how long connecting and a whole request may take, and how proxies
 * are chosen (the system's proxy selector, which follows the proxy settings of the program).
 */
public final class ClientConfig {

	private static final Duration DEFAULT_CONNECT_TIMEOUT = Duration.ofSeconds(10);
	private static final Duration DEFAULT_REQUEST_TIMEOUT = Duration.ofSeconds(30);

	private final Duration connectTimeout;
	private final Duration requestTimeout;
	/**
	 * Taken from ProxySelector.getDefault once, when create() runs, so later changes to the
	 * default selector do not reach an existing config.
	 */
	private final ProxySelector proxySelector;

	/**
	 * Private, so every instance comes from create() or a with method.
	 */
	private ClientConfig(Duration connectTimeout, Duration requestTimeout, ProxySelector proxySelector) {
		this.connectTimeout = connectTimeout;
		this.requestTimeout = requestTimeout;
		this.proxySelector = proxySelector;
	}

	/**
	 * The default settings: 10 s to connect, 30 s for a request, the system's proxies.
	 */
	public static ClientConfig create() {
		return new ClientConfig(DEFAULT_CONNECT_TIMEOUT, DEFAULT_REQUEST_TIMEOUT, ProxySelector.getDefault());
	}

	/**
	 * A copy with another time limit for each request.
	 */
	public ClientConfig withRequestTimeout(Duration timeout) {
		// The copy keeps the proxy selector and the other timeout unchanged.
		return new ClientConfig(connectTimeout, timeout, proxySelector);
	}

	/**
	 * A copy with another time limit for connecting.
	 */
	public ClientConfig withConnectTimeout(Duration timeout) {
		return new ClientConfig(timeout, requestTimeout, proxySelector);
	}

	public Duration getConnectTimeout() {
		return connectTimeout;
	}

	public Duration getRequestTimeout() {
		return requestTimeout;
	}

	/**
	 * The proxy selector, or null for direct connections.
	 */
	public ProxySelector getProxySelector() {
		return proxySelector;
	}
}
