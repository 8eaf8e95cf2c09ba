/*
 * Builds ExecutableShell values, each pairing a ShellSource and a ShellVersionOption with an
 * absolute path that is null when no usable file was found. bundled looks in the shipped
 * directory, onPath scans the PATH entries, and userSpecified takes the given path as it is.
 * create picks one of these three for a ShellSource. Each lookup adds .exe to base names on
 * Windows, and nothing is cached: every call reads system properties, the environment and the file
 * system again.
 */
package t3.utils.shell;

import java.io.File;
import java.util.Locale;

/**
 * Finds shell executables: the one shipped with the application (in the directory named by the
 * system property {@code shell.bundled.dir}, by default {@code tools} in the working directory),
 * the one on the PATH, or a file the user chose.
 */
public final class ShellFactory {

	/** System property naming the directory of the shipped shells. */
	public static final String BUNDLED_DIR_PROPERTY = "shell.bundled.dir";

	private ShellFactory() {
	}

	/**
	 * Returns the shipped shell of the version; its path is null when it is not installed.
	 */
	public static ExecutableShell bundled(ShellVersionOption version) {
		// AUTO has no executable name, so AUTO and null both fall back to DEFAULT; for example,
		// bundled(AUTO) looks for the current shell's file.
		ShellVersionOption resolved = version == null || version == ShellVersionOption.AUTO ? ShellVersionOption.DEFAULT : version;
		File dir = new File(System.getProperty(BUNDLED_DIR_PROPERTY, "tools"));
		File file = new File(new File(dir, "bin"), executableFileName(resolved.getExecutableName()));
		// The bin subdirectory is tried first, then the directory itself; if neither holds a
		// regular file, the path is null.
		if (!file.isFile()) {
			file = new File(dir, executableFileName(resolved.getExecutableName()));
		}
		return new ExecutableShell(ShellSource.BUNDLED, resolved, file.isFile() ? file.getAbsolutePath() : null);
	}

	/**
	 * Returns the current shell found on the PATH; its path is null when there is none.
	 */
	public static ExecutableShell onPath() {
		String name = executableFileName(ShellVersionOption.VSH.getExecutableName());
		String pathVariable = System.getenv("PATH");
		String found = null;
		if (pathVariable != null) {
			// Entries are tried in PATH order and the first regular file that can be executed is
			// kept; if PATH is unset, the path stays null.
			for (String entry : pathVariable.split(File.pathSeparator)) {
				File candidate = new File(entry, name);
				if (candidate.isFile() && candidate.canExecute()) {
					found = candidate.getAbsolutePath();
					break;
				}
			}
		}
		return new ExecutableShell(ShellSource.ON_PATH, ShellVersionOption.VSH, found);
	}

	/**
	 * Returns the shell at the path the user chose; the legacy shell is recognized by its file
	 * name.
	 */
	public static ExecutableShell userSpecified(String path) {
		ShellVersionOption version = ShellVersionOption.VSH;
		if (path != null) {
			String fileName = new File(path).getName().toLowerCase(Locale.ROOT);
			// Only the file name decides the version, compared case-insensitively: the two legacy
			// names select V50, and any other name, or a null path, gives VSH.
			if (fileName.equals("mongo") || fileName.equals("mongo.exe")) {
				version = ShellVersionOption.V50;
			}
		}
		return new ExecutableShell(ShellSource.USER_SPECIFIED, version, path);
	}

	/**
	 * Returns the shell executable the source stands for.
	 */
	public static ExecutableShell create(ShellSource source) {
		// A BundledShellSource is checked before the key comparisons, so its own version is used
		// instead of DEFAULT.
		if (source instanceof BundledShellSource) {
			return bundled(((BundledShellSource) source).getVersion());
		}
		// A null source also gives the shipped default shell; any key other than bundled or path
		// is treated as a user-chosen file, with the path taken from the source.
		if (source == null || source.getPropertiesKey().equals(ShellSource.BUNDLED.getPropertiesKey())) {
			return bundled(ShellVersionOption.DEFAULT);
		}
		if (source.getPropertiesKey().equals(ShellSource.ON_PATH.getPropertiesKey())) {
			return onPath();
		}
		return userSpecified(source.getPath());
	}

	private static String executableFileName(String baseName) {
		// A missing os.name property counts as not Windows.
		boolean windows = System.getProperty("os.name", "").toLowerCase(Locale.ROOT).startsWith("windows");
		return windows ? baseName + ".exe" : baseName;
	}
}
