/*
 * Wraps one open JDBC Connection together with the saved connection it was opened from. It lists
 * the database's tables, catalogs, schemas and table types through the JDBC metadata. Each listing
 * reads one metadata result set and wraps any SQLException in an IllegalStateException.
 * fetchTables runs the table listing on another thread with a time limit. close closes the JDBC
 * connection first and then runs the close listeners.
 */
package t3.sqlnosql.connection;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * An open JDBC connection to a relational database, opened from a saved SQL connection (its URL,
 * user and password). The saved connection is {@link #getConnectionInfo()}.
 */
public class SqlConnection implements AutoCloseable {

    private final t3.sqlnosql.connections.SqlConnection info;

    private final Connection connection;

    /**
     * Copy-on-write, so a listener added while close is running the others does not disturb the
     * loop.
     */
    private final List<Runnable> closeListeners = new CopyOnWriteArrayList<>();

    public SqlConnection(t3.sqlnosql.connections.SqlConnection info, Connection connection) {
        this.info = info;
        this.connection = connection;
    }

    /**
     * Opens a JDBC connection for the saved SQL connection. The JDBC driver of the database must
     * be on the class path.
     */
    public static SqlConnection open(t3.sqlnosql.connections.SqlConnection info) throws SQLException {
        // DriverManager picks the driver by the URL; a failure surfaces as SQLException and no
        // wrapper is made.
        return new SqlConnection(info, DriverManager.getConnection(info.getUrl(), info.getUsername(),
                info.getPassword()));
    }

    /** The saved connection this one was opened from. */
    public t3.sqlnosql.connections.SqlConnection getConnectionInfo() {
        return info;
    }

    /** Same as {@link #getConnectionInfo()}. */
    public t3.sqlnosql.connections.SqlConnection getDescriptor() {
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
            // A failing check counts as closed.
            return true;
        }
    }

    /** Runs the listener once this connection has been closed. */
    public void addCloseListener(Runnable listener) {
        closeListeners.add(listener);
    }

    @Override
    public void close() throws SQLException {
        // Closed first so that listeners see a closed connection; if close throws, no listener
        // runs.
        connection.close();
        for (Runnable listener : closeListeners) {
            listener.run();
        }
    }

    /**
     * The tables matching the catalog, schema pattern, table name pattern and types (null means
     * any), read from the JDBC metadata. Rows of other types are left out, also where the driver
     * returns them (MariaDB's gives its system schemas' tables as "SYSTEM TABLE" and "SYSTEM VIEW"
     * when asked for TABLE and VIEW).
     */
    public List<SqlTable> getTables(String catalog, String schemaPattern, String tablePattern,
            String[] types) {
        List<SqlTable> tables = new ArrayList<>();
        // A null catalog means the lookup is not narrowed by catalog, and the patterns follow
        // JDBC's % and _ wildcards.
        try (ResultSet rs = connection.getMetaData().getTables(catalog, schemaPattern, tablePattern, types)) {
            while (rs.next()) {
                String type = rs.getString("TABLE_TYPE");
                // The type test is exact and case-sensitive against the requested types, so a
                // "SYSTEM TABLE" row is dropped when only "TABLE" was asked for.
                if (types == null || java.util.Arrays.asList(types).contains(type)) {
                    tables.add(new SqlTable(rs.getString("TABLE_CAT"), rs.getString("TABLE_SCHEM"),
                            rs.getString("TABLE_NAME"), type));
                }
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
        return tables;
    }

    /**
     * All tables of the catalog and schema (null means any) of the given types, read in the
     * background; throws TimeoutException when that takes longer than timeoutMillis.
     */
    public List<SqlTable> fetchTables(String catalog, String schema, String[] types, long timeoutMillis)
            throws TimeoutException {
        CompletableFuture<List<SqlTable>> future = CompletableFuture
                .supplyAsync(() -> getTables(catalog, schema, "%", types));
        try {
            // A slow lookup makes get throw TimeoutException to the caller.
            return future.get(timeoutMillis, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            // Restores the interrupt flag before turning the interruption into an unchecked
            // exception.
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        } catch (ExecutionException e) {
            // The cause is usually the IllegalStateException thrown by getTables, which is wrapped
            // once more here.
            throw new IllegalStateException(e.getCause());
        }
    }

    /** The catalogs of the database. */
    public List<Catalog> getCatalogs() {
        List<Catalog> catalogs = new ArrayList<>();
        try (ResultSet rs = connection.getMetaData().getCatalogs()) {
            while (rs.next()) {
                catalogs.add(new Catalog(rs.getString("TABLE_CAT")));
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
        return catalogs;
    }

    /** The schemas of the database. */
    public List<SqlSchema> getSchemas() {
        List<SqlSchema> schemas = new ArrayList<>();
        try (ResultSet rs = connection.getMetaData().getSchemas()) {
            while (rs.next()) {
                // Schema rows name their catalog TABLE_CATALOG, not TABLE_CAT as in the catalog
                // and table listings.
                schemas.add(new SqlSchema(rs.getString("TABLE_SCHEM"), rs.getString("TABLE_CATALOG")));
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
        return schemas;
    }

    /** The table types the database knows (TABLE, VIEW, SYSTEM TABLE, ...). */
    public Set<String> getTableTypes() {
        Set<String> types = new LinkedHashSet<>();
        try (ResultSet rs = connection.getMetaData().getTableTypes()) {
            while (rs.next()) {
                // Trimmed; the linked set keeps the driver's order and drops any duplicates left
                // after trimming.
                types.add(rs.getString("TABLE_TYPE").trim());
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
        return types;
    }

    @Override
    public String toString() {
        // Uses the saved connection's name, which may be empty.
        return info.getName();
    }
}
