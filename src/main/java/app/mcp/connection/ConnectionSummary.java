package app.mcp.connection;

import java.util.UUID;

/**
 * One saved connection as listed to MCP clients: its id, name, whether it is open now and the
 * address of its (first) server.
 */
public record ConnectionSummary(UUID connectionId, String name, boolean isConnected, String serverAddress) {
}
