package app.mongo.tools;

import com.fasterxml.jackson.core.JsonProcessingException;

import io.modelcontextprotocol.spec.McpSchema;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.pmw.tinylog.Logger;

import app.mcp.connection.ConnectionService;
import app.mongo.query.JsonSupport;

/**
 * MCP tool that lists all saved MongoDB connections and their connection status.
 *
 * <h2>Purpose</h2>
 * <p>Provides AI/MCP clients with discoverable access to available MongoDB connections.
 * This tool should be called first before using other tools that require a connectionId.
 *
 * <h2>Input Parameters</h2>
 * <p>None - this tool takes no parameters.
 *
 * <h2>Output Schema</h2>
 * <p>Returns a JSON object with the following structure:
 * <ul>
 *   <li>{@code connections} - Array of connection objects, each containing:
 *       <ul>
 *         <li>{@code connectionId} - UUID string identifying the connection</li>
 *         <li>{@code name} - Human-readable connection name</li>
 *         <li>{@code isConnected} - Boolean indicating if the connection is currently established</li>
 *         <li>{@code serverAddress} - MongoDB server address</li>
 *       </ul>
 *   </li>
 *   <li>{@code count} - Number of connections in the registry</li>
 * </ul>
 *
 * <h2>Error Handling</h2>
 * <p>Returns an error result if:
 * <ul>
 *   <li>Connection query fails</li>
 *   <li>JSON serialization fails</li>
 * </ul>
 *
 * @see ConnectionService for the connection data source
 */
public class ListConnectionsTool {

    private final ConnectionService connectionRegistry;

    public ListConnectionsTool(ConnectionService connectionRegistry) {
        this.connectionRegistry = connectionRegistry;
    }

    /**
     * Returns the MCP tool definition describing this tool's capabilities.
     */
    public McpSchema.Tool toolDefinition() {
        // Empty property map and no required fields: the tool is invoked with no arguments.
        McpSchema.JsonSchema inputSchema = new McpSchema.JsonSchema(
                "object",
                Collections.emptyMap(),
                Collections.emptyList(),
                false,
                null,
                null);

        return McpSchema.Tool.builder()
                .name("list_connections")
                .description("Lists all saved MongoDB connections in " + app.utils.FeatureFlags2.getProductName() + ", including their connection status. "
                        + "Call this tool first to discover available connections before using other tools "
                        + "that require a connectionId. Returns an array of objects with connectionId (UUID), "
                        + "name, isConnected (boolean), and serverAddress fields.")
                .inputSchema(inputSchema)
                .build();
    }

    /**
     * Handles an MCP {@code tools/call} request for this tool.
     *
     * @return the MCP result containing either a JSON response or an error message
     */
    public McpSchema.CallToolResult listConnections() {
        try {
            var connections = connectionRegistry.listConnections();

            // An empty registry is a normal, non-error result carrying a plain-text hint instead
            // of JSON.
            if (connections.isEmpty()) {
                return new McpSchema.CallToolResult(
                        List.of(new McpSchema.TextContent("No MongoDB connections available. Please create a connection in " + app.utils.FeatureFlags2.getProductName() + " first.")),
                        false);
            }

            List<Map<String, Object>> summaries = connections.stream()
                    .map(c -> Map.<String, Object>of(
                            "connectionId", c.connectionId().toString(),
                            "name", c.name(),
                            "isConnected", c.isConnected(),
                            "serverAddress", c.serverAddress()))
                    .toList();

            Map<String, Object> response = Map.of(
                    "connections", summaries,
                    "count", connections.size());

            String json = JsonSupport.getPrettyWriter().writeValueAsString(response);
            return new McpSchema.CallToolResult(List.of(new McpSchema.TextContent(json)), false);

        } catch (JsonProcessingException e) {
            Logger.error(e, "Failed to serialize connections");
            // Errors here are built directly with the error flag true instead of through
            // ToolArgs.errorResult.
            return new McpSchema.CallToolResult(
                    List.of(new McpSchema.TextContent("Error: " + e.getMessage())),
                    true);
        } catch (Exception e) {
            Logger.error(e, "Failed to list connections");
            return new McpSchema.CallToolResult(
                    List.of(new McpSchema.TextContent("Error: " + e.getMessage())),
                    true);
        }
    }
}
