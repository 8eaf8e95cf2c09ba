/*
 * Expands a leading "~" to the user's home folder and makes any path absolute and normalized.
 */
package t3.utils.files.paths;

import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Turns a path typed by the user into the absolute path it stands for.
 */
public final class PathResolver {

	private PathResolver() {
	}

	/**
	 * A leading "~" stands for the user's home folder; relative paths are taken from the working
	 * folder. The result is absolute and normalized.
	 */
	public static Path resolve(Path path) {
		String text = path.toString();
		if (text.equals("~") || text.startsWith("~/") || text.startsWith("~\\")) {
			// For "~/docs" the text after "~" is "/docs", its leading separator is dropped, giving
			// user.home/docs; a bare "~" gives the home folder itself. A form such as "~name" is
			// left as typed.
			path = Paths.get(System.getProperty("user.home"), text.substring(1).replaceFirst("^[/\\\\]", ""));
		}
		// normalize drops "." and resolves ".." segments, so "a/../b" relative to the working
		// folder becomes workingFolder/b.
		return path.toAbsolutePath().normalize();
	}
}
