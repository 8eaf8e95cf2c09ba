package app.history.store.access.connection;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Hands the history DAOs the JDBC connection of one open history file. The DAOs borrow the
 * connection and never close it; its owner does. Usually a lambda such as {@code () -> conn}.
 */
@FunctionalInterface
public interface ConnectionProvider {

	/** The open connection to the history file. */
	Connection getConnection() throws SQLException;
}
