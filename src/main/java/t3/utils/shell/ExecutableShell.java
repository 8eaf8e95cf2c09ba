package t3.utils.shell;

import java.io.File;
import java.util.Objects;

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
		return file.isFile() && file.canExecute();
	}

	@Override
	public String toString() {
		return source + ":" + version.getPropertyString() + (path == null ? "" : ":" + path);
	}
}
