/*
 * Converts between connection strings and connection objects in both directions. parse builds a
 * Connection from the text and pairs it with the driver's own ConnectionString. format works on a
 * copy, so the saved connection is never altered, and trims user and password from it before
 * building the string.
 */
package app.utils.connman;

import org.apache.commons.math3.util.Pair;

import com.mongodb.ConnectionString;

/**
 * Reads connection strings into connections.
 */
public final class ConnectionFormatter {

	private ConnectionFormatter() {
	}

	/**
	 * Reads a {@code mongodb://} or {@code mongodb+srv://} connection string.
	 *
	 * @return the new connection, and the driver's reading of the same string
	 * @throws IllegalArgumentException when the text is not a valid connection string
	 */
	public static Pair<ConnectionInfo, ConnectionString> parse(String uri) {
		Connection connection = new Connection();
		connection.applyUri(uri);
		// The driver also gets the stripped text, so spaces before or after the string do not make
		// its parse fail.
		return new Pair<>(connection, new ConnectionString(uri.strip()));
	}

	/** What a masked password shows as in {@link #format}. */
	public static final String MASK = "****";

	/**
	 * Writes a connection as a connection string.
	 *
	 * @param settings       the connection (not changed)
	 * @param passwordReader reads the saved password's text
	 * @param withUser       whether the user name goes in (for connections that sign in)
	 * @param withPassword   whether the password goes in after the user name
	 * @param maskPassword   with {@code withPassword}: writes {@value #MASK} instead of the password
	 * @param tunnelled      whether the string is for the local end of the connection's SSH tunnel
	 *                       (only the options that still apply there)
	 */
	public static String format(ConnectionInfo settings, java.util.function.Function<Secret, String> passwordReader,
			boolean withUser, boolean withPassword, boolean maskPassword, boolean tunnelled) {
		ConnectionInfo copy = new ConnectionInfo(settings);
		if (!withUser) {
			copy.setUsername("");
		}
		String password = withPassword ? (maskPassword ? MASK : passwordReader.apply(settings.getPassword())) : "";
		copy.setPassword(Secret.of(password == null ? "" : password));
		String uri = copy.buildUri(withUser && withPassword, null);
		if (tunnelled) {
			// the hosts stay as saved; only the options are those for the tunnel's end
			int query = uri.indexOf('?');
			String base = query < 0 ? uri : uri.substring(0, query);
			java.util.Set<String> options = copy.getUriOptions(true);
			uri = options.isEmpty() ? base : base + "?" + String.join("&", options);
		}
		return uri;
	}
}
