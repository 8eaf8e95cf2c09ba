/*
 * Exposes a "connect" tool that opens a stored MongoDB connection by its UUID. buildTool publishes
 * the tool name, its description and a schema with one required string argument. handle pulls that
 * argument from the request, connect parses it and asks the ConnectionService to open the
 * connection, and buildResult shapes the outcome into a small ordered map that is written out as
 * pretty JSON. Each failure path returns an error result instead of throwing.
 */
package app.mongo.tools;

import static app.mongo.query.ToolArgs.errorResult;
import static app.mongo.query.ToolArgs.parseConnectionId;
import static app.mongo.query.JsonSupport.getPrettyWriter;

import com.fasterxml.jackson.core.JsonProcessingException;

import io.modelcontextprotocol.spec.McpSchema.CallToolRequest;
import io.modelcontextprotocol.spec.McpSchema.CallToolResult;
import io.modelcontextprotocol.spec.McpSchema.JsonSchema;
import io.modelcontextprotocol.spec.McpSchema.TextContent;
import io.modelcontextprotocol.spec.McpSchema.Tool;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.pmw.tinylog.Logger;

import app.mcp.connection.ConnectionResult;
import app.mcp.connection.ConnectionService;

public class ConnectTool {

    private final ConnectionService connections;

    public ConnectTool(ConnectionService connections) {
        this.connections = connections;
    }

    public Tool buildTool() {
        Map<String, Object> properties = new LinkedHashMap<>();
        properties.put("connectionId", Map.of(
                "type", "string",
                "description", "UUID of the MongoDB connection to open (from list_connections)"
        ));

        // Only connectionId is required, and the false flag disallows additional properties in the
        // published schema.
        JsonSchema schema = new JsonSchema("object", properties, List.of("connectionId"), false, null, null);

        return Tool.builder()
                .name("connect")
                .description("Opens a MongoDB connection in " + app.utils.FeatureFlags2.getProductName() + ". "
                        + "Use list_connections first to get a valid connectionId. "
                        + "Supports connections requiring SSH tunnels or password prompts (waits up to 60 seconds). "
                        + "Returns immediately if the connection is already open.")
                .inputSchema(schema)
                .build();
    }

    public CallToolResult handle(CallToolRequest request) {
        try {
            Map<String, Object> args = request.arguments();
            // A missing arguments map gives a null id, which is left for parseConnectionId to deal
            // with. A non-string value fails the cast and lands in the general catch as an
            // unexpected error.
            String connectionId = args != null ? (String) args.get("connectionId") : null;
            return connect(connectionId);
        } catch (IllegalArgumentException e) {
            return errorResult("Invalid parameter: " + e.getMessage());
        } catch (Exception e) {
            Logger.error(e, "Unexpected error in handle()");
            return errorResult("Unexpected error: " + e.getMessage());
        }
    }

    private CallToolResult connect(String connectionIdStr) {
        try {
            UUID connectionId = parseConnectionId(connectionIdStr);

            ConnectionResult result = connections.connect(connectionId);
            String json = getPrettyWriter().writeValueAsString(buildResult(connectionId, result));

            // Both outcomes carry the same JSON body, so the client sees the service's message
            // either way. Only the isError flag differs.
            if (result.success()) {
                return new CallToolResult(
                        List.of(new TextContent(json)),
                        false
                );
            }

            return new CallToolResult(
                    List.of(new TextContent(json)),
                    true
            );

        } catch (IllegalArgumentException e) {
            return errorResult("Invalid parameter: " + e.getMessage());
        } catch (JsonProcessingException e) {
            Logger.error(e, "Failed to serialize connect result");
            return errorResult("Failed to serialize result: " + e.getMessage());
        } catch (Exception e) {
            Logger.error(e, "Failed to connect");
            return errorResult("Connect failed: " + e.getMessage());
        }
    }

    /**
     * The LinkedHashMap keeps success, connectionId and message in that order in the JSON.
     * connectionId is written from the parsed UUID in its canonical lowercase form, not from the
     * caller's raw string.
     */
    private Map<String, Object> buildResult(UUID connectionId, ConnectionResult result) {
        Map<String, Object> output = new LinkedHashMap<>();
        output.put("success", result.success());
        output.put("connectionId", connectionId.toString());
        output.put("message", result.message());
        return output;
    }

}
