/*
 * Describes how to launch a shell process. The argument list is copied when the config is built
 * and again on every read, so no caller can change the list a built config holds.
 */
package t3.utils.connman.process;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * How a shell process is started: the executable with its arguments and the working directory
 * (null for the program's own).
 */
public final class ShellProcessConfig {

	private final List<String> commandLine;
	private final File workingDirectory;

	public ShellProcessConfig(List<String> commandLine, File workingDirectory) {
		this.commandLine = new ArrayList<>(commandLine);
		this.workingDirectory = workingDirectory;
	}

	public List<String> getCommandLine() {
		return new ArrayList<>(commandLine);
	}

	public File getWorkingDirectory() {
		return workingDirectory;
	}
}
