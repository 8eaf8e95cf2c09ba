package app.mcp.installer;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.pmw.tinylog.Logger;

/**
 * Factory for creating MCP server launch configurations.
 * <p>
 * Constructs the command, arguments, and environment variables needed to
 * start the MCP server on the current platform. Handles log directory setup,
 * old log cleanup, and executable discovery.
 * </p>
 */
public final class McpLaunchFactory {

    private McpLaunchFactory() {
        // utility
    }

    /**
     * Builds a complete launch configuration for the MCP server.
     *
     * @param commonSettingsPath common settings path for the application (must not be null)
     * @param connectionString MongoDB connection string (must not be null or blank)
     * @return launch configuration
     * @throws NullPointerException if commonSettingsPath is null
     * @throws IllegalArgumentException if connectionString is null or blank
     * @throws IllegalStateException if executables are not found or log directory cannot be created
     */
    public static ServerLaunchConfig createLaunchConfig(
            Path commonSettingsPath,
            String connectionString) {

        Objects.requireNonNull(commonSettingsPath, "commonSettingsPath must not be null");
        // Blank strings are rejected too, since the server cannot connect with them.
        if (connectionString == null || connectionString.trim().isEmpty()) {
            throw new IllegalArgumentException("MDB_MCP_CONNECTION_STRING is not set.");
        }

        // 1. Resolve Paths
        Path mcpRoot = commonSettingsPath.resolve("mcpserver");
        // Paths point at the directory the installer writes to, so this only works after
        // install().
        Path nodePath = Platform2.resolveNodeExecutable(mcpRoot);
        Path serverPath = Platform2.resolveMcpServerExecutable(mcpRoot);
        Path logsDir = mcpRoot.resolve("logs");

        // 2. Prepare Filesystem
        try {
            // Must exist before cleaning, and before the server is pointed at it for logs.
            Files.createDirectories(logsDir);
        } catch (IOException e) {
            throw new IllegalStateException("Failed to create log directory: " + logsDir, e);
        }

        // 3. Clean Logs
        cleanOldLogs(logsDir);

        // 4. Verify Executables
        checkExecutables(nodePath, serverPath);

        // 5. Build command and environment
        List<String> command = buildCommandArgs(
                connectionString,
                nodePath,
                serverPath);

        // The connection string is passed to both the command builder and the environment; which
        // one carries it depends on the launcher.
        Map<String, String> env = getEnvOptions(
                connectionString,
                logsDir,
                nodePath);

        // 6. Result
        return new ServerLaunchConfig(command, env, logsDir);
    }

    private static void checkExecutables(Path nodePath, Path serverPath) {
        if (!Files.exists(nodePath)) {
            throw new IllegalStateException("Node binary not found at: " + nodePath);
        }
        if (!Files.exists(serverPath)) {
            throw new IllegalStateException("MCP server binary not found at: " + serverPath);
        }
    }

    private static void cleanOldLogs(Path logsDir) {
        try {
            LogCleaner logCleaner = new LogCleaner(logsDir, LogCleaner.DEFAULT_RETENTION_DAYS);
            int deleted = logCleaner.deleteOldLogs();
            Logger.debug("Deleted {} old MCP log files from {}", deleted, logsDir);
        } catch (IOException e) {
            Logger.warn(e, "Failed to clean MCP logs at {}", logsDir);
        }
    }

    /**
     * Returns the platform-specific launcher for the MCP server.
     *
     * @return WINDOWS launcher on Windows, UNIX launcher otherwise
     */
    private static ShellLauncher currentLauncher() {
        // Chosen from the running OS, not from any installer platform id.
        return Platform2.isWindows() ? ShellLauncher.WINDOWS : ShellLauncher.UNIX;
    }

    @NotNull
    private static Map<String, String> getEnvOptions(String connectionString, Path logsDir, Path nodePath) {
        return currentLauncher().getEnvOptions(connectionString, logsDir, nodePath);
    }

    @NotNull
    private static List<String> buildCommandArgs(String connectionString, Path nodePath, Path serverPath) {
        // The returned list must be mutable because options are appended to it.
        List<String> cmd = currentLauncher().getBaseCommand(connectionString, nodePath, serverPath);

        cmd.add("--trace-warnings");
        cmd.add("--transport");
        cmd.add("stdio");
        // The repeated flag enables several log sinks at once: disk, stderr and mcp.
        cmd.add("--loggers");
        cmd.add("disk");
        cmd.add("--loggers");
        cmd.add("stderr");
        cmd.add("--loggers");
        cmd.add("mcp");
        return cmd;
    }
}
