/*
 * Mutable holder of protocol, host and port that converts between three forms: a ProxyEndpoint
 * value, a java.net Proxy, and a preferences map with fixed keys. A new config starts as NONE with
 * an empty host and port 0. equals and hashCode use the same three fields, so configs read back
 * from equal maps are equal.
 */
package t3.common.net.proxy;

import java.net.Proxy;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import t3.utils.ai.PasswordVault;
import t3.utils.proxy.ProxyEndpoint;
import t3.utils.proxy.ProxyProtocol;

/**
 * One proxy setting kept in the preferences as a small map: protocol ({@code none}, {@code http}
 * or {@code socks5}), host and port. Protocol {@code none} means a direct connection.
 */
public class ProxyConfig {

	/**
	 * These map keys are shared by toMap and fromMap; renaming one would stop saved settings from
	 * being read back.
	 */
	static final String PROTOCOL = "protocol";
	static final String HOST = "host";
	static final String PORT = "port";

	private ProxyProtocol protocol = ProxyProtocol.NONE;
	private String host = "";
	private int port;

	public ProxyConfig() {
	}

	public ProxyConfig(ProxyEndpoint endpoint) {
		setEndpoint(endpoint);
	}

	public ProxyEndpoint getEndpoint() {
		// Builds a new endpoint on every call from the current fields, so changing the returned
		// value does not change this config.
		return new ProxyEndpoint(protocol, host, port);
	}

	/** A null endpoint leaves the values as they are. */
	public void setEndpoint(ProxyEndpoint endpoint) {
		if (endpoint != null) {
			protocol = endpoint.getProtocol();
			host = endpoint.getHost();
			port = endpoint.getPort();
		}
	}

	/** Called when the key store changes: the setting keeps no password, so nothing is re-encrypted. */
	public void convertPasswords(PasswordVault oldVault, PasswordVault newVault) {
	}

	/** The java.net proxy, {@link Proxy#NO_PROXY} when none is set. */
	public Proxy toProxy() {
		return getEndpoint().toProxy();
	}

	public Map toMap() {
		Map<String, Object> map = new LinkedHashMap<>();
		// The protocol is written as its toString text and read back through
		// ProxyProtocol.fromString, so those two must stay inverse for a round trip.
		map.put(PROTOCOL, protocol.toString());
		map.put(HOST, host);
		map.put(PORT, port);
		return map;
	}

	/** Reads the map written by {@link #toMap()}; missing or malformed values give the defaults. */
	public static ProxyConfig fromMap(Map map) {
		ProxyConfig config = new ProxyConfig();
		if (map == null) {
			return config;
		}
		Object protocol = map.get(PROTOCOL);
		Object host = map.get(HOST);
		Object port = map.get(PORT);
		config.protocol = ProxyProtocol.fromString(protocol == null ? null : String.valueOf(protocol));
		config.host = host == null ? "" : String.valueOf(host);
		// Only a Number is accepted, so a port stored as text such as "8080" reads back as 0, and
		// a Long or Double is cut to an int.
		config.port = port instanceof Number ? ((Number) port).intValue() : 0;
		return config;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof ProxyConfig)) {
			return false;
		}
		ProxyConfig other = (ProxyConfig) o;
		return protocol == other.protocol && host.equals(other.host) && port == other.port;
	}

	@Override
	public int hashCode() {
		return Objects.hash(protocol, host, port);
	}
}
