/*
 * Contract the MCP tools use to list saved connections, find open ones by id or name, read stored
 * connection details and open a connection.
 */
package app.mcp.connection;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import app.utils.connman.Connection2;
import app.utils.connman.ConnectionInfo;

public interface ConnectionService {

    List<ConnectionSummary> listConnections();

    Optional<Connection2> findOpenConnection(UUID connectionId);

    Optional<Connection2> findOpenConnectionByName(String name);

    Optional<ConnectionInfo> findConnectionInfo(UUID connectionId);

    ConnectionResult connect(UUID connectionId);

    /**
     * False both when no open connection is found and when one is found but reports itself
     * disconnected.
     */
    default boolean isConnected(UUID connectionId) {
        return findOpenConnection(connectionId).map(Connection2::isConnected).orElse(false);
    }
}
