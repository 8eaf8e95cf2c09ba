package app.mcp.connection;

/**
 * Outcome of a connect request made for an MCP client: whether the connection is open afterwards
 * and a message saying what happened.
 */
public record ConnectionResult(boolean success, String message) {
}
