package app.mcp.server;

import java.util.concurrent.atomic.AtomicBoolean;

import org.pmw.tinylog.Logger;

import app.utils.FeatureFlags2;

/**
 * Manages the lifecycle of the MCP (Model Context Protocol) server.
 * Provides a single point of control for starting, stopping, and checking the
 * server status.
 *
 * The server provides an HTTP endpoint that MCP clients can connect to.
 *
 * Usage:
 * McpServerManager manager = McpServerManager.getInstance();
 * manager.start(); // Start the server
 * manager.stop(); // Stop the server
 * 
 * boolean running = manager.isRunning(); // Check if server is running
 * String endpoint = manager.getEndpoint(); // Get the server endpoint URL
 */
public final class McpServerManager {

    /**
     * Eager singleton holding one HTTP server for the whole process.
     */
    private static final McpServerManager instance = new McpServerManager();

    private final McpHttpServer server;
    private final AtomicBoolean shutdownHookRegistered = new AtomicBoolean(false);

    private McpServerManager() {
        this.server = new McpHttpServer();
    }

    /**
     * Get the singleton instance of the MCP server manager.
     * 
     * @return The McpServerManager instance
     */
    public static McpServerManager getInstance() {
        return instance;
    }

    /**
     * Start the MCP HTTP server.
     * This is idempotent - calling start on an already-running server has no
     * effect.
     * The server will expose the MCP Streamable HTTP transport at the configured
     * endpoint.
     * 
     * @return true if the server is running after the call, false if it failed
     *         to start
     */
    public boolean start() {
        // Lock-free fast path; the check is repeated under the lock so concurrent callers start
        // the server only once.
        if (server.isRunning()) {
            return true;
        }
        synchronized (this) {
            if (server.isRunning()) {
                return true;
            }
            try {
                server.start();
                // Registered only after a successful start, and at most once across restarts
                // thanks to the flag.
                registerShutdownHook();
                Logger.info("MCP Server started by McpServerManager");
                return true;
            } catch (Exception e) {
                Logger.error(e, "Failed to start MCP server");
                return false;
            }
        }
    }

    /**
     * Stop the MCP HTTP server gracefully.
     * This is idempotent - calling stop on an already-stopped server has no effect.
     */
    public synchronized void stop() {
        if (server.isRunning()) {
            server.stop();
            Logger.info("MCP Server stopped by McpServerManager");
        }
    }

    /**
     * Check if the MCP server is currently running.
     * 
     * @return true if the server is running, false otherwise
     */
    public boolean isRunning() {
        return server.isRunning();
    }

    /**
     * Get the MCP endpoint URL.
     * MCP clients should connect to this URL for Streamable HTTP transport.
     * 
     * @return The endpoint URL
     */
    public String getEndpoint() {
        return server.getConfig().getEndpoint();
    }

    /**
     * Get the current server configuration.
     * 
     * @return The server configuration
     */
    public ServerSettings getConfig() {
        return server.getConfig();
    }

    /**
     * Register a shutdown hook that stops the MCP server when the application
     * exits.
     */
    private void registerShutdownHook() {
        // compareAndSet keeps repeated start and stop cycles from adding duplicate hooks.
        if (shutdownHookRegistered.compareAndSet(false, true)) {
            FeatureFlags2.addShutdownHook(() -> {
                Logger.info("Shutting down Quarry MCP infrastructure...");
                // Goes through the synchronized stop, so it is a no-op if the server is already
                // stopped.
                stop();
            });
        }
    }
}
