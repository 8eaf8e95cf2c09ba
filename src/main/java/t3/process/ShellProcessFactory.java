/*
 * Starts a shell process from a fixed configuration and wraps it in a ShellProcess that carries
 * the configured command line.
 */
package t3.process;

import java.io.IOException;

import app.utils.connman.ConnectionInfo;
import t3.utils.connman.process.ShellProcessConfig;

/**
 * Starts shell processes as the configuration says, the error stream joined to the output.
 */
public class ShellProcessFactory {

	private final ShellProcessConfig config;

	public ShellProcessFactory(ShellProcessConfig config) {
		this.config = config;
	}

	public ShellProcessConfig getConfig() {
		return config;
	}

	/**
	 * Starts the process; the connection settings are given to the shell through its commands,
	 * not its command line.
	 */
	public ShellProcess start(ConnectionInfo settings) throws IOException {
		// Error output is merged into standard output, so one reader sees both streams in the
		// order they were written.
		ProcessBuilder builder = new ProcessBuilder(config.getCommandLine()).redirectErrorStream(true);
		// With no directory configured, the child inherits the current working directory, as
		// ProcessBuilder does by default.
		if (config.getWorkingDirectory() != null) {
			builder.directory(config.getWorkingDirectory());
		}
		// Tools that follow the NO_COLOR convention then leave out colour escape codes, which
		// keeps the output plain text.
		builder.environment().put("NO_COLOR", "1");
		return new ShellProcess(builder.start(), config.getCommandLine());
	}
}
