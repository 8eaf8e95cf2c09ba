/*
 * Wraps Files.exists so callers can pass a path that may be null and get false instead of an
 * exception.
 */
package app.utils;

import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Small file system checks.
 */
public final class FileUtils {

	private FileUtils() {
	}

	/** True when something (a file or a folder) exists at the path; false for null. */
	public static boolean exists(Path path) {
		return path != null && Files.exists(path);
	}
}
