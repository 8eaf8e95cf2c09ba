/*
 * Creates the MCP sync server on a given transport and registers eight tools on it, each built
 * around the same ConnectionService, advertising only the tools capability. All wiring happens in
 * the constructor, and close shuts the server down gracefully while logging rather than throwing
 * errors.
 */
package app.mcp.server;

import io.modelcontextprotocol.server.McpServer;
import io.modelcontextprotocol.server.McpSyncServer;
import io.modelcontextprotocol.spec.McpSchema;
import io.modelcontextprotocol.spec.McpStreamableServerTransportProvider;

import org.pmw.tinylog.Logger;

import app.mcp.connection.ConnectionService;
import app.mcp.connection.DefaultConnectionService;
import app.mongo.tools.ConnectTool;
import app.mongo.tools.ExplainTool;
import app.mongo.tools.FindDocumentsTool;
import app.mongo.tools.ListCollectionsTool;
import app.mongo.tools.ListConnectionsTool;
import app.mongo.tools.ListDatabasesTool;
import app.mongo.tools.ListIndexesTool;
import app.mongo.tools.SchemaAnalyzeTool;
import app.utils.FeatureFlags2;

public class McpToolHost implements AutoCloseable {

    /**
     * Sent to clients as the server name, together with the application version.
     */
    private static final String SERVER_NAME = "Quarry";

    /**
     * Built once in the constructor; close is its only other use here.
     */
    private final McpSyncServer syncServer;

    /**
     * Uses the connection service singleton, which on first use is created from the application
     * window's connection selection and the default display.
     */
    public McpToolHost(McpStreamableServerTransportProvider transportProvider) {
        this(transportProvider, DefaultConnectionService.getInstance());
    }

    /**
     * All tools receive one connection service, so that service's lookups, open-state checks and
     * connect limits apply across every tool.
     */
    public McpToolHost(McpStreamableServerTransportProvider transportProvider, ConnectionService connectionService) {
        ListConnectionsTool listConnectionsTool = new ListConnectionsTool(connectionService);
        SchemaAnalyzeTool analyzeSchemaTool = new SchemaAnalyzeTool(connectionService);
        FindDocumentsTool findDocumentsTool = new FindDocumentsTool(connectionService);
        ListDatabasesTool listDatabasesTool = new ListDatabasesTool(connectionService);
        ExplainTool explainTool = new ExplainTool(connectionService);
        ListCollectionsTool listCollectionsTool = new ListCollectionsTool(connectionService);
        ListIndexesTool listIndexesTool = new ListIndexesTool(connectionService);
        ConnectTool connectTool = new ConnectTool(connectionService);

        // Taken from the app info and both sent in the server info and logged.
        String version = FeatureFlags2.getAppInfo().getVersion();
        // Each toolCall pairs a tool definition with its handler. The list-connections handler
        // ignores the request arguments, while the other handlers receive the request.
        this.syncServer = McpServer.sync(transportProvider)
            .serverInfo(SERVER_NAME, version)
            .capabilities(McpSchema.ServerCapabilities.builder().tools(true).build())
            .toolCall(listConnectionsTool.toolDefinition(), (exchange, request) -> listConnectionsTool.listConnections())
            .toolCall(analyzeSchemaTool.buildTool(), (exchange, request) -> analyzeSchemaTool.handle(request))
            .toolCall(findDocumentsTool.toolDefinition(), (exchange, request) -> findDocumentsTool.call(request))
            .toolCall(listDatabasesTool.toolDefinition(), (exchange, request) -> listDatabasesTool.call(request))
            .toolCall(explainTool.describeTool(), (exchange, request) -> explainTool.call(request))
            .toolCall(listCollectionsTool.buildTool(), (exchange, request) -> listCollectionsTool.handle(request))
            .toolCall(listIndexesTool.describeTool(), (exchange, request) -> listIndexesTool.call(request))
            .toolCall(connectTool.buildTool(), (exchange, request) -> connectTool.handle(request))
            .build();

        Logger.info("Quarry MCP Server initialized ({})", version);
    }

    @Override
    public void close() {
        try {
            // Errors are logged rather than thrown, so McpHttpServer.stop still goes on to stop
            // Jetty.
            syncServer.closeGracefully();
            Logger.info("Quarry MCP Server closed");
        } catch (Exception e) {
            Logger.error(e, "Error closing Quarry MCP Server");
        }
    }
}
