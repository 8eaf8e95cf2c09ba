/*
 * Builds and runs an embedded Jetty server whose servlet context sends every path to the MCP
 * Streamable HTTP transport, with the tool host bound to that transport and errors returned as
 * JSON. start and stop are synchronized and guarded by the running flag, so a repeated call
 * returns without acting. The server and tool host fields are set only after Jetty starts, and
 * stop clears them before shutting each down.
 */
package app.mcp.server;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import io.modelcontextprotocol.server.transport.HttpServletStreamableServerTransportProvider;

import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.jetty.ee10.servlet.ServletContextHandler;
import org.eclipse.jetty.ee10.servlet.ServletHolder;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.pmw.tinylog.Logger;

/**
 * Embedded Jetty server that wraps the MCP SDK's
 * {@link HttpServletStreamableServerTransportProvider}. Serves the Streamable
 * HTTP MCP endpoint at {@link ServerSettings#getEndpoint()}.
 */
public class McpHttpServer {

    private final ServerSettings settings;
    private Server server;
    private McpToolHost mcpServer;
    /**
     * Atomic so isRunning reads a current value without taking the lock that start and stop hold.
     */
    private final AtomicBoolean running = new AtomicBoolean(false);

    public McpHttpServer() {
        this(ServerSettings.DEFAULT_SETTINGS);
    }

    public McpHttpServer(ServerSettings settings) {
        this.settings = settings;
    }

    public synchronized void start() throws Exception {
        if (running.get()) {
            Logger.warn("MCP server is already running");
            return;
        }

        Logger.info("Starting Quarry MCP Server on {}:{}", settings.getHost(), settings.getPort());

        // Kept in a local until start succeeds, so a failed start leaves server, mcpServer and
        // running untouched.
        Server jetty = new Server();
        try {
            ServerConnector connector = new ServerConnector(jetty);
            connector.setHost(settings.getHost());
            connector.setPort(settings.getPort());
            jetty.addConnector(connector);

            ServletContextHandler context = new ServletContextHandler(
                ServletContextHandler.NO_SESSIONS);
            context.setContextPath("/");
            jetty.setHandler(context);

            ObjectMapper objectMapper = new ObjectMapper();
            // Tolerate unknown JSON keys in MCP requests.
            objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

            // Built with the lenient mapper and the endpoint path from the settings; the same
            // object serves as the servlet below.
            HttpServletStreamableServerTransportProvider transport = HttpServletStreamableServerTransportProvider.builder()
                .objectMapper(objectMapper)
                .mcpEndpoint(settings.getMcpEndpoint())
                .build();

            // Created before Jetty starts, so the tools are registered on the transport before any
            // request can arrive.
            McpToolHost localMcpServer = new McpToolHost(transport);
            ServletHolder mcpServlet = new ServletHolder("mcp", transport);
            // Mapped to every path; the endpoint path is configured on the transport itself.
            context.addServlet(mcpServlet, "/*");

            // Return JSON for errors instead of Jetty's default error page
            jetty.setErrorHandler(new JsonErrorHandler(objectMapper));

            jetty.start();

            this.server = jetty;
            this.mcpServer = localMcpServer;
            running.set(true);

            Logger.info("Quarry MCP Server started successfully");
            Logger.info("MCP endpoint (Streamable HTTP): {}", settings.getEndpoint());
        } catch (Exception e) {
            // Stops the partly started Jetty instance. Cleanup errors are only logged so that the
            // original startup exception is the one rethrown.
            try {
                jetty.stop();
            } catch (Exception cleanup) {
                Logger.debug(cleanup, "Failed to clean up Jetty server after startup failure");
            }
            throw e;
        }
    }

    public synchronized void stop() {
        if (!running.get()) {
            Logger.debug("MCP server is not running");
            return;
        }

        Logger.info("Stopping Quarry MCP Server");

        try {
            // Each field is cleared before its shutdown call, so it ends up null even if that call
            // fails.
            McpToolHost toClose = this.mcpServer;
            this.mcpServer = null;
            if (toClose != null) {
                toClose.close();
            }
        } catch (Exception e) {
            Logger.error(e, "Error closing MCP server");
        }

        // Runs in its own try so Jetty is stopped even when closing the tool host failed.
        try {
            Server toStop = this.server;
            this.server = null;
            if (toStop != null) {
                toStop.stop();
            }
        } catch (Exception e) {
            Logger.error(e, "Error stopping Jetty server");
        }

        // Set false even if a shutdown step logged an error, so a later start builds a fresh
        // server.
        running.set(false);
        Logger.info("Quarry MCP Server stopped");
    }

    public boolean isRunning() {
        return running.get();
    }

    public ServerSettings getConfig() {
        return settings;
    }

    /**
     * Null until a start succeeds and again after stop.
     */
    public McpToolHost getMcpServer() {
        return mcpServer;
    }
}
