/*
 * Maps proxy setting text to a protocol and each protocol to a java.net proxy type; toString gives
 * the lower-case setting name.
 */
package t3.utils.proxy;

import java.net.Proxy;

/**
 * The kind of proxy a connection goes through: none, HTTP or SOCKS5.
 */
public enum ProxyProtocol {
	NONE("none"),
	HTTP("http"),
	SOCKS("socks5");

	private final String name;

	ProxyProtocol(String name) {
		this.name = name;
	}

	/** The java.net proxy type. */
	public Proxy.Type toProxyType() {
		switch (this) {
			case HTTP:
				return Proxy.Type.HTTP;
			case SOCKS:
				return Proxy.Type.SOCKS;
			default:
				// Only NONE reaches this branch.
				return Proxy.Type.DIRECT;
		}
	}

	/** Case-insensitive; accepts "socks", "socks5", "http", "https"; anything else is NONE. */
	public static ProxyProtocol fromString(String text) {
		if (text == null) {
			return NONE;
		}
		String t = text.trim().toLowerCase();
		// Matching is by prefix, so "https" gives HTTP and any "socks..." text, such as "socks4",
		// gives SOCKS.
		if (t.startsWith("socks")) {
			return SOCKS;
		}
		if (t.startsWith("http")) {
			return HTTP;
		}
		return NONE;
	}

	@Override
	public String toString() {
		return name;
	}
}
