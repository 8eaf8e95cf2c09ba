package t3.sqlnosql.connection;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * An open JDBC connection to a relational database, opened from a saved SQL connection (its URL,
 * user and password). The saved connection is {@link #getConnectionInfo()}.
 */
public class SqlConnection implements AutoCloseable {

    private final t3.sqlnosql.connections.SqlConnection info;

    private final Connection connection;

    public SqlConnection(t3.sqlnosql.connections.SqlConnection info, Connection connection) {
        this.info = info;
        this.connection = connection;
    }

    /**
     * Opens a JDBC connection for the saved SQL connection. The JDBC driver of the database must
     * be on the class path.
     */
    public static SqlConnection open(t3.sqlnosql.connections.SqlConnection info) throws SQLException {
        return new SqlConnection(info, DriverManager.getConnection(info.getUrl(), info.getUsername(),
                info.getPassword()));
    }

    /** The saved connection this one was opened from. */
    public t3.sqlnosql.connections.SqlConnection getConnectionInfo() {
        return info;
    }

    /** The JDBC connection. */
    public Connection getJdbcConnection() {
        return connection;
    }

    public boolean isClosed() {
        try {
            return connection.isClosed();
        } catch (SQLException e) {
            return true;
        }
    }

    @Override
    public void close() throws SQLException {
        connection.close();
    }

    @Override
    public String toString() {
        return info.getName();
    }
}
