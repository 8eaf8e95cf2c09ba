/*
 * Keeps one ConnectionTree per SqlConnection, so showing the same connection again reuses its tree
 * and metadata cache. An entry lives until the connection reports closing, and a later request
 * then builds a fresh tree.
 */
package t3.utils.export.tables;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import t3.sqlnosql.connection.SqlConnection;

/**
 * Creates and caches ConnectionTree objects per SqlConnection
 */
public enum ConnectionTreeRegistry {
    INSTANCE;
    
    private final Map<SqlConnection, ConnectionTree> cache = Collections.synchronizedMap(new HashMap<>());
    
    public ConnectionTree forConnection(SqlConnection connection) {
        ConnectionTree tree = cache.get(connection);
        if (tree == null) {
            tree = new ConnectionTree(connection);
            cache.put(connection, tree);
            // Registered only when a tree is created, so each cached entry gets one listener that
            // evicts it.
            connection.addCloseListener(() -> {
                cache.remove(connection);
            });
        }
        return tree;
    }
}
