/*
 * Immutable proxy setting that turns a null protocol into NONE and a null host into an empty
 * string, and converts itself to a java.net.Proxy on demand.
 */
package t3.utils.proxy;

import java.net.InetSocketAddress;
import java.net.Proxy;

/**
 * A proxy: its protocol, host and port.
 */
public class ProxyEndpoint {

	private final ProxyProtocol protocol;
	private final String host;
	private final int port;

	public ProxyEndpoint(ProxyProtocol protocol, String host, int port) {
		this.protocol = protocol == null ? ProxyProtocol.NONE : protocol;
		this.host = host == null ? "" : host;
		this.port = port;
	}

	public ProxyProtocol getProtocol() {
		return protocol;
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

	/** The java.net proxy, or {@link Proxy#NO_PROXY} when the protocol is NONE or no host is set. */
	public Proxy toProxy() {
		// Any one of the three conditions disables the proxy; for example, SOCKS with host "h" and
		// port 0 gives NO_PROXY.
		if (protocol == ProxyProtocol.NONE || host.isBlank() || port <= 0) {
			return Proxy.NO_PROXY;
		}
		// createUnresolved leaves the host name unresolved here, and it rejects ports above 65535
		// with IllegalArgumentException.
		return new Proxy(protocol.toProxyType(), InetSocketAddress.createUnresolved(host, port));
	}
}
