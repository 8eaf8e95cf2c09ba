/*
 * Builds the command line and the environment for starting the bundled MCP server, one constant
 * per system. getBaseCommand gives a mutable list for the caller to extend. getEnvOptions gives
 * the variables to set: the connection string, the log folder, and a PATH with the node folder put
 * first. The connection string goes only into the environment; neither base command includes it.
 */
package app.mcp.installer;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Starts the bundled MCP server the way each system needs: on Windows the server is a
 * {@code .cmd} wrapper run through {@code cmd.exe}, elsewhere its script is run by the bundled
 * node binary. The connection string is passed in the environment (never on the command line, so
 * it does not show in process lists), with the log folder and the node folder first on the
 * {@code PATH}.
 */
public enum ShellLauncher {

	WINDOWS {
		@Override
		public List<String> getBaseCommand(String connectionString, Path nodePath, Path serverPath) {
			List<String> cmd = new ArrayList<>();
			cmd.add("cmd.exe");
			cmd.add("/c");
			cmd.add(serverPath.toString());
			return cmd;
		}
	},

	UNIX {
		@Override
		public List<String> getBaseCommand(String connectionString, Path nodePath, Path serverPath) {
			// Unix runs the server script with the bundled node binary, so the script needs no
			// execute bit.
			List<String> cmd = new ArrayList<>();
			cmd.add(nodePath.toString());
			cmd.add(serverPath.toString());
			return cmd;
		}
	};

	/** Variable the server reads its connection string from. */
	public static final String CONNECTION_STRING_VARIABLE = "MDB_MCP_CONNECTION_STRING";

	/** Variable the server reads its log folder from. */
	public static final String LOG_PATH_VARIABLE = "MDB_MCP_LOG_PATH";

	/** The program and its first arguments, in a list the caller may add options to. */
	public abstract List<String> getBaseCommand(String connectionString, Path nodePath, Path serverPath);

	/** The variables to set for the server process. */
	public Map<String, String> getEnvOptions(String connectionString, Path logsDir, Path nodePath) {
		Map<String, String> env = new HashMap<>();
		env.put(CONNECTION_STRING_VARIABLE, connectionString);
		env.put(LOG_PATH_VARIABLE, logsDir.toString());
		// If the node path has no parent, getParent gives null and no PATH entry is added.
		Path nodeDir = nodePath.getParent();
		if (nodeDir != null) {
			// Windows is asked for "Path" and other systems for "PATH", with "PATH" as the
			// fallback when the first lookup gives null.
			String path = System.getenv(this == WINDOWS ? "Path" : "PATH");
			if (path == null) {
				path = System.getenv("PATH");
			}
			// For example, node folder /b/node/bin with PATH /usr/bin gives "/b/node/bin:/usr/bin"
			// on Unix. A missing or empty PATH gives just the node folder.
			String joined = path == null || path.isEmpty() ? nodeDir.toString() : nodeDir + File.pathSeparator + path;
			// The key is always "PATH", on Windows too.
			env.put("PATH", joined);
		}
		return env;
	}
}
