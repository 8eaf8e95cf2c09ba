/*
 * Resolves the program's settings folder and the files inside it. Every call reads the override
 * property again and makes the folder as needed. getDataDirectory returns the path even when it
 * cannot create the folder, and getCommonSettingsPath returns null in that case. The other path
 * methods are aliases that build on these two.
 */
package app.utils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.pmw.tinylog.Logger;

/**
 * The folders where the program keeps its settings and data: {@code ~/.mongo-client} by default.
 * The system property {@value #HOME_PROPERTY} moves it elsewhere (tests point it at a temporary
 * folder). The property is read on every call, so a change takes effect at once.
 */
public final class AppPaths {

	/** System property that overrides the folder. */
	public static final String HOME_PROPERTY = "mongoclient.home";

	/** Name of the folder in the user's home directory. */
	public static final String DEFAULT_FOLDER_NAME = ".mongo-client";

	/** File the activation wizard caches its answers in until activation completes. */
	private static final String ACTIVATION_CACHE_FILE = "activation.cache";

	private AppPaths() {
	}

	/**
	 * The program's folder, created when missing. If it cannot be created the path is still
	 * returned (and the failure logged), so callers fail on their own file access.
	 */
	public static Path getDataDirectory() {
		// The folder is resolved on each call, so setting the property later moves every following
		// lookup.
		Path home = home();
		try {
			// createDirectories does nothing when the folder exists and makes missing parent
			// folders too.
			Files.createDirectories(home);
		} catch (IOException | SecurityException e) {
			Logger.warn(e, "Cannot create the settings folder " + home);
		}
		// The path is returned even after a failure, so the caller's own file access is what
		// reports the problem.
		return home;
	}

	/**
	 * A file or folder inside the program's folder, e.g. {@code resolve("state")}. Only the
	 * program's folder is created, not the entry itself.
	 */
	public static Path resolve(String name) {
		// Each call also makes the settings folder as a side effect of getDataDirectory.
		return getDataDirectory().resolve(name);
	}

	/** Same as {@link #resolve(String)}. */
	public static Path getFile(String name) {
		return resolve(name);
	}

	/** Same as {@link #resolve(String)}, for settings files. */
	public static Path settingsFile(String name) {
		return resolve(name);
	}

	/**
	 * The folder shared by all editions and versions of the program (tools such as the bundled
	 * assistant server are installed below it), or null when it cannot be created.
	 */
	public static Path getCommonSettingsPath() {
		// This resolves to the same folder as getDataDirectory; the difference is that failure
		// gives null, so callers must check for it.
		Path home = home();
		try {
			Files.createDirectories(home);
			return home;
		} catch (IOException | SecurityException e) {
			Logger.error(e, "Cannot create the common settings folder " + home);
			return null;
		}
	}

	/** Same as {@link #getCommonSettingsPath()}. */
	public static Path commonSettingsPath() {
		return getCommonSettingsPath();
	}

	/**
	 * The file the activation wizard caches its answers in; deleted when activation is abandoned.
	 */
	public static Path getCachedFile() {
		return resolve(ACTIVATION_CACHE_FILE);
	}

	/**
	 * The folder named by {@value #HOME_PROPERTY}, else {@code ~/.mongo-client}.
	 */
	private static Path home() {
		String override = System.getProperty(HOME_PROPERTY);
		// A blank override is ignored rather than meaning the working folder; for example, "
		// /tmp/x " becomes /tmp/x.
		if (override != null && !override.isBlank()) {
			return Paths.get(override.trim()).toAbsolutePath();
		}
		// Without user.home the folder falls back to ".mongo-client" under the working folder;
		// with it the path is, for example, /home/u/.mongo-client.
		return Paths.get(System.getProperty("user.home", "."), DEFAULT_FOLDER_NAME).toAbsolutePath();
	}
}
