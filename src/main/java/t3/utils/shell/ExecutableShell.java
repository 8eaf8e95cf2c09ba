/*
 * Pairs a shell source and version with a resolved path, checks that the file can be run, and asks
 * the program for its version. fetchInfo starts the executable, reads its merged output to the
 * end, waits for it to exit, and keeps the first non-blank line from "version " onward as
 * ShellVersionInfo.
 */
package t3.utils.shell;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import t3.utils.connman.info.ShellVersionInfo;

/**
 * A shell executable a script tab can start: where it comes from, which shell it is and the path
 * of its file (null when it cannot be found).
 */
public final class ExecutableShell {

	private final ShellSource source;
	private final ShellVersionOption version;
	private final String path;

	public ExecutableShell(ShellSource source, ShellVersionOption version, String path) {
		this.source = Objects.requireNonNull(source);
		this.version = Objects.requireNonNull(version);
		// path may be null; exists and fetchInfo treat null as not found.
		this.path = path;
	}

	public ShellSource getSource() {
		return source;
	}

	public ShellVersionOption getVersion() {
		return version;
	}

	/**
	 * Returns the path of the executable, or null when it was not found.
	 */
	public String getPath() {
		return path;
	}

	/**
	 * Tells whether the executable file exists and can be run.
	 */
	public boolean exists() {
		if (path == null) {
			return false;
		}
		File file = new File(path);
		// Both checks are needed: a directory or a file without execute permission does not count.
		return file.isFile() && file.canExecute();
	}

	/**
	 * Runs the executable with {@code --version} and returns what it reports: "2.3.1" for mongosh,
	 * "version v5.0.9" for the legacy shell (from "MongoDB shell version v5.0.9").
	 *
	 * @throws IOException when the executable is missing, fails or reports nothing
	 */
	public ShellVersionInfo fetchInfo() throws IOException, InterruptedException {
		if (!exists()) {
			throw new IOException("No shell executable at " + path);
		}
		// Error output is merged into standard output, so a version printed on stderr is read as
		// well and the error pipe cannot fill up.
		Process process = new ProcessBuilder(path, "--version").redirectErrorStream(true).start();
		String first = null;
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
			String line;
			// The whole output is read, not just the first line, so the process is never left
			// blocked writing to a full pipe.
			while ((line = reader.readLine()) != null) {
				if (first == null && !line.isBlank()) {
					first = line.trim();
				}
			}
		}
		// The ten-second limit covers only the time after the output has reached its end.
		if (!process.waitFor(10, TimeUnit.SECONDS)) {
			process.destroyForcibly();
			throw new IOException(path + " --version did not finish");
		}
		if (process.exitValue() != 0 || first == null) {
			throw new IOException(path + " --version failed");
		}
		// For "MongoDB shell version v5.0.9", indexOf returns 14 and the result is "version
		// v5.0.9". mongosh prints "2.3.1", which has no match, so the line is kept whole.
		int at = first.indexOf("version ");
		return new ShellVersionInfo(at >= 0 ? first.substring(at) : first);
	}

	@Override
	public String toString() {
		// Gives the source, the version's property string and, only when known, the path, joined
		// by colons.
		return source + ":" + version.getPropertyString() + (path == null ? "" : ":" + path);
	}
}
