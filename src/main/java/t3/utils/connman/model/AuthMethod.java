/*
 * Mutable host-and-port value used for the server list of a connection. The constructors and
 * setHost normalise their input: a null host becomes localhost, the host is trimmed, and a
 * non-positive port becomes 27017. parse reads the typed text forms, and toHostString formats the
 * value back, adding brackets around an IPv6 host so that the two round-trip. Equality ignores the
 * case of the host, and hashCode lower-cases the host to match.
 */
package t3.utils.connman.model;

import java.util.Objects;

import com.mongodb.ServerAddress;

/**
 * One server address of a connection: a host and a port, as entered in the editor (the members of
 * a replica set or the routers of a sharded cluster) or parsed from a connection string.
 */
public class AuthMethod {

	public static final String DEFAULT_HOST = "localhost";
	public static final int DEFAULT_PORT = 27017;

	private String host;
	private int port;

	/** localhost:27017. */
	public AuthMethod() {
		this(DEFAULT_HOST, DEFAULT_PORT);
	}

	public AuthMethod(String host, int port) {
		this.host = host == null ? DEFAULT_HOST : host.trim();
		// Zero or a negative port becomes 27017, but any positive value is kept, even above 65535,
		// which parse would reject.
		this.port = port <= 0 ? DEFAULT_PORT : port;
	}

	public AuthMethod(AuthMethod other) {
		this(other.host, other.port);
	}

	/**
	 * Parses {@code host}, {@code host:port} or {@code [ipv6]:port}; the port defaults to 27017.
	 *
	 * @throws IllegalArgumentException when the port is not a number
	 */
	public static AuthMethod parse(String text) {
		// Null or blank text gives the default localhost:27017 instead of an error.
		String s = text == null ? "" : text.trim();
		if (s.isEmpty()) {
			return new AuthMethod();
		}
		String host = s;
		int port = DEFAULT_PORT;
		// Bracketed IPv6: the host is the text between the brackets, so "[::1]:27018" gives ::1
		// and 27018; text after ] that does not start with ':' is ignored.
		if (s.startsWith("[")) {
			int end = s.indexOf(']');
			if (end < 0) {
				throw new IllegalArgumentException("Invalid IPv6 address: " + s);
			}
			host = s.substring(1, end);
			if (s.length() > end + 1 && s.charAt(end + 1) == ':') {
				// end + 2 skips "]:"; an empty port string fails Integer.parseInt and is reported
				// as an invalid port.
				port = parsePort(s.substring(end + 2), s);
			}
		} else {
			int colon = s.lastIndexOf(':');
			// The text is split only at a single colon: "db1:27018" gives db1 and 27018, while
			// "::1" has several colons and is kept whole as the host, with port 27017.
			if (colon >= 0 && s.indexOf(':') == colon) {
				host = s.substring(0, colon);
				port = parsePort(s.substring(colon + 1), s);
			}
		}
		return new AuthMethod(host, port);
	}

	private static int parsePort(String port, String text) {
		try {
			int p = Integer.parseInt(port.trim());
			// The range error is a plain IllegalArgumentException, so the catch below, which takes
			// only NumberFormatException, lets it pass unchanged.
			if (p <= 0 || p > 65535) {
				throw new IllegalArgumentException("Invalid port in '" + text + "'");
			}
			return p;
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException("Invalid port in '" + text + "'", e);
		}
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host == null ? DEFAULT_HOST : host.trim();
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		// Unlike the constructor, setPort stores the value unchecked, so 0 or a negative port
		// stays.
		this.port = port;
	}

	/** The driver's address for this entry. */
	public ServerAddress toServerAddress() {
		return new ServerAddress(host, port);
	}

	/** Same as {@link #toHostString()}. */
	public String getName() {
		return toHostString();
	}

	/** The text menus and lists show for the server; {@code host:port} here. */
	public String getDisplayName() {
		return toHostString();
	}

	/** Same as {@link #toHostString()}. */
	public String getLabel() {
		return toHostString();
	}

	/** {@code host:port}, with brackets around an IPv6 host. */
	public String toHostString() {
		// A colon in the host marks IPv6: ::1 with port 27017 gives "[::1]:27017", which parse
		// reads back to the same host and port.
		return (host.contains(":") ? "[" + host + "]" : host) + ":" + port;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof AuthMethod)) {
			return false;
		}
		AuthMethod other = (AuthMethod) o;
		return port == other.port && host.equalsIgnoreCase(other.host);
	}

	@Override
	public int hashCode() {
		// Lower-casing keeps the hash equal for hosts that equalsIgnoreCase treats as equal.
		return Objects.hash(host.toLowerCase(), port);
	}

	@Override
	public String toString() {
		return toHostString();
	}
}
