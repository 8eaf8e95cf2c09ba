/*
 * Static factories that hide which ShellSource subclass stands for each choice the user can make.
 */
package t3.utils.shell;

/**
 * Makes the shell sources a user can choose from.
 */
public final class ShellSources {

	private ShellSources() {
	}

	/** Whether a shell is shipped with the application (mongosh or the legacy mongo shell). */
	public static boolean isBundledAvailable() {
		// True when either shipped version has a file, under bin or directly in the shipped
		// directory; each call checks the file system again.
		return ShellFactory.bundled(ShellVersionOption.VSH).exists() || ShellFactory.bundled(ShellVersionOption.V50).exists();
	}

	/** The shipped shell of the version. */
	public static ShellSource forVersion(ShellVersionOption version) {
		return new BundledShellSource(version);
	}

	/** The shell found on the PATH. */
	public static ShellSource defaultPathShell() {
		return new PathShellSource();
	}

	/** The shell executable at the path. */
	public static ShellSource fromCustomPath(String path) {
		return new CustomShellSource(path);
	}
}
