/*
 * Immutable description of how to start the server process, built by the caller from
 * ShellLauncher's command and environment.
 */
package app.mcp.installer;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

/**
 * How to start the bundled MCP server process: the command line, the environment variables to
 * add, and the folder its logs go to.
 */
public final class ServerLaunchConfig {

	private final List<String> command;

	private final Map<String, String> environment;

	private final Path logsDir;

	public ServerLaunchConfig(List<String> command, Map<String, String> environment, Path logsDir) {
		// The copies keep later changes to the caller's list and map out of this config.
		// List.copyOf and Map.copyOf throw on null elements, keys or values.
		this.command = List.copyOf(command);
		this.environment = Map.copyOf(environment);
		this.logsDir = logsDir;
	}

	/** The program and its arguments (unmodifiable). */
	public List<String> getCommand() {
		return command;
	}

	/** The variables to set for the process (unmodifiable). */
	public Map<String, String> getEnvironment() {
		return environment;
	}

	public Path getLogsDir() {
		return logsDir;
	}

	@Override
	public String toString() {
		// The environment holds the connection string and is left out.
		return "ServerLaunchConfig" + command + ", logs in " + logsDir;
	}
}
