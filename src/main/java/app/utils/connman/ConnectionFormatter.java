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
		return new Pair<>(connection, new ConnectionString(uri.strip()));
	}
}
