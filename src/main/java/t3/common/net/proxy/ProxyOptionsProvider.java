/*
 * Asks the default ProxySelector about the target URI and turns the first usable answer into Azure
 * ProxyOptions. Direct entries and entries without an InetSocketAddress are skipped. SOCKS becomes
 * SOCKS5 and every other type becomes HTTP. Credentials are read from system properties on each
 * call, so changes to them apply to the next request.
 */
package t3.common.net.proxy;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.List;

import com.azure.core.http.ProxyOptions;

/**
 * The proxy for outgoing HTTPS requests of the AI clients, as the Java runtime's proxy selector
 * chooses it (the {@code https.proxyHost}/{@code socksProxyHost} properties or the system's proxy
 * settings), with credentials from {@code https.proxyUser}/{@code https.proxyPassword}.
 */
public class ProxyOptionsProvider {

	private final URI target;

	/** The proxy for HTTPS requests in general. */
	public ProxyOptionsProvider() {
		// Any https URI makes the selector answer for the https scheme; the host itself is never
		// contacted.
		this(URI.create("https://proxy.invalid/"));
	}

	/** The proxy for requests to the given address. */
	public ProxyOptionsProvider(URI target) {
		this.target = target;
	}

	/** The proxy options, or null for a direct connection. */
	public ProxyOptions getProxyOptions() {
		ProxySelector selector = ProxySelector.getDefault();
		// With no default selector installed, the connection is direct.
		if (selector == null) {
			return null;
		}
		List<Proxy> proxies = selector.select(target);
		for (Proxy proxy : proxies) {
			SocketAddress address = proxy.address();
			if (proxy.type() == Proxy.Type.DIRECT || !(address instanceof InetSocketAddress inet)) {
				continue;
			}
			ProxyOptions.Type type = proxy.type() == Proxy.Type.SOCKS ? ProxyOptions.Type.SOCKS5 : ProxyOptions.Type.HTTP;
			// createUnresolved keeps the host name as given, so no name lookup happens here.
			ProxyOptions options = new ProxyOptions(type, InetSocketAddress.createUnresolved(inet.getHostString(), inet.getPort()));
			String user = System.getProperty("https.proxyUser");
			String password = System.getProperty("https.proxyPassword");
			// Credentials need a non-empty user name. An empty password is accepted, but a missing
			// one drops both.
			if (user != null && !user.isEmpty() && password != null) {
				options.setCredentials(user, password);
			}
			return options;
		}
		return null;
	}
}
