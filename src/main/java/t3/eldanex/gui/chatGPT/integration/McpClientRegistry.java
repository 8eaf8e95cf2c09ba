package t3.eldanex.gui.chatGPT.integration;

import dev.langchain4j.mcp.client.DefaultMcpClient;
import dev.langchain4j.mcp.client.McpClient;
import dev.langchain4j.mcp.client.transport.stdio.StdioMcpTransport;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import org.pmw.tinylog.Logger;

import app.mcp.installer.McpLaunchFactory;
import app.mcp.installer.ServerLaunchConfig;
import app.utils.AppPaths;
import app.utils.Platform2;

/**
 * Registry for managing MCP client instances.
 *
 * <p>This registry handles the creation and management of MCP (Model Context Protocol) clients.
 */
public final class McpClientRegistry {

  // Thread-safe map to store MCP clients keyed by connection string
  private static final ConcurrentHashMap<String, McpClient> clients = new ConcurrentHashMap<>();

  private McpClientRegistry() {} // Prevent instantiation

  /**
   * Closes all MCP clients and clears the registry.
   */
  public static void closeAll() {
    // A failure to close one client is logged and skipped so the remaining clients still get
    // closed and the map is always cleared.
    for (Map.Entry<String, McpClient> entry : clients.entrySet()) {
      String connectionString = entry.getKey();
      McpClient client = entry.getValue();
      try {
        client.close();
      } catch (Exception e) {
        Logger.error(
            "[McpClientRegistry] Error closing McpClient for key: "
                + connectionString
                + ", Error: "
                + e.getMessage());
      }
    }
    clients.clear();
  }

  /**
   * Creates a new MCP client based on the provided configuration.
   *
   * <p>Depending on the platform, the MCP server is launched either through npx or through a
   * launch configuration derived from the common settings path.
   *
   * @param config the MCP client configuration
   * @return the created MCP client
   * @throws NullPointerException if the config is null
   * @throws IllegalArgumentException if the connection string is null or empty
   */
  public static McpClient create(McpServerConfig config) {
    Objects.requireNonNull(config, "McpClientConfig must not be null");

    String connectionString = config.getConnectionString();
    boolean logEvents = config.isLogEvents();
    String mongoProxy = config.getMongoProxy();

    // Rejects blank strings too, since the string is the cache key and the server's connection
    // target.
    if (connectionString == null || connectionString.trim().isEmpty()) {
      throw new IllegalArgumentException("Connection string cannot be null or empty.");
    }

    // aarch64 and Windows use the settings-based launch configuration; all other platforms run the
    // server through npx.
    if (needsSettingsServer()) {
      return createSettingsClient(connectionString, logEvents, mongoProxy);
    } else {
      return createNpxClient(connectionString, logEvents, mongoProxy);
    }
  }

  /**
   * Determines whether the MCP server is launched through the settings-based launch
   * configuration instead of npx.
   *
   * @return true on aarch64 and Windows platforms, false otherwise
   */
  private static boolean needsSettingsServer() {
    return Platform2.isAarch64() || Platform2.isWindows();
  }

  /**
   * Creates an MCP client whose server is started from a launch configuration derived from the
   * common settings path.
   *
   * @param connectionString The MongoDB connection string to use.
   * @param logEvents whether to log events
   * @param mongoProxy the MongoDB proxy settings
   * @return the created McpClient instance
   */
  private static McpClient createSettingsClient(
      String connectionString, boolean logEvents, String mongoProxy) {
    // One client per connection string; a later call with the same string returns the cached
    // client and ignores its logEvents and mongoProxy values.
    return clients.computeIfAbsent(
        connectionString,
        key -> {
          Path commonSettings = AppPaths.getCommonSettingsPath();
          // Throwing inside computeIfAbsent leaves no entry for this key, so a later call tries
          // again.
          if (commonSettings == null) {
            Logger.error("Common settings path unavailable. Failed to run MCP server.");
            throw new IllegalArgumentException(
                "Common settings path unavailable. Failed to run MCP server.");
          }
          ServerLaunchConfig launchConfig =
              McpLaunchFactory.createLaunchConfig(commonSettings, key);

          // Add mongo proxy environment variable if specified
          Map<String, String> environment = new HashMap<>(launchConfig.getEnvironment());
          if (mongoProxy != null && !mongoProxy.trim().isEmpty()) {
            environment.put("MONGODB_PROXY", mongoProxy);
          }

          StdioMcpTransport transport =
              new StdioMcpTransport.Builder()
                  .command(launchConfig.getCommand())
                  .environment(environment)
                  .logEvents(logEvents)
                  .build();

          // logic to start the MCP server
          return new DefaultMcpClient.Builder().transport(transport).build();
        });
  }

  /**
   * Creates an MCP client that runs the packaged MCP Server using npx.
   *
   * @param connectionString The MongoDB connection string to use
   * @param logEvents whether to log events
   * @param mongoProxy the MongoDB proxy settings
   * @return the created MCP client
   */
  public static McpClient createNpxClient(
      String connectionString, boolean logEvents, String mongoProxy) {
    // Cached per connection string like the settings client, so proxy or logging changes need
    // closeAll() before they take effect.
    return clients.computeIfAbsent(
        connectionString,
        key -> {
          Map<String, String> environment = new HashMap<>();
          // The connection string is passed to the server process through the environment, not on
          // the command line.
          environment.put("MDB_MCP_CONNECTION_STRING", key);
          if (mongoProxy != null && !mongoProxy.trim().isEmpty()) {
            environment.put("MONGODB_PROXY", mongoProxy);
          }
          // The server package version is pinned and started read-only; -y lets npx install it
          // without prompting.
          StdioMcpTransport transport =
              new StdioMcpTransport.Builder()
                  .command(
                      List.of(
                          "npx", "-y", "mongodb-mcp-server@1.2.0", "--readOnly")
                      )
                  .environment(environment)
                  .logEvents(logEvents)
                  .build();
          // logic to start the MCP server
          return new DefaultMcpClient.Builder().transport(transport).build();
        });
  }
}
