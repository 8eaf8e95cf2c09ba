/*
 * Checks and cleans names used as parts of file paths and as database names. sanitize replaces
 * characters that file systems reject and trims the trailing dots and spaces that Windows drops.
 * splitPath lists every rule a database name breaks, as readable sentences, instead of stopping at
 * the first one. childPath and normalize only delegate.
 */
package app.utils;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Helpers for names that become parts of file paths (export folders named after connections,
 * databases and collections) and checks of database names.
 */
public final class PathUtils {

	/** Characters that no file name may contain on any supported system. */
	private static final String ILLEGAL_FILE_NAME_CHARS = "\\/:*?\"<>|";

	/** Characters a database name may not contain (the stricter, Windows set of the server). */
	private static final String ILLEGAL_DATABASE_NAME_CHARS = "/\\. \"$*<>:|?";

	/** Longest database name the server accepts, in bytes. */
	private static final int MAX_DATABASE_NAME_BYTES = 63;

	private PathUtils() {
	}

	/**
	 * Makes {@code name} usable as one file or folder name: characters that are not allowed in
	 * file names, and control characters, become {@code replacement}; trailing dots and spaces,
	 * which Windows drops, are removed. Null gives "".
	 */
	public static String sanitize(String name, String replacement) {
		if (name == null) {
			return "";
		}
		// A null replacement removes illegal characters instead of replacing them.
		String substitute = replacement == null ? "" : replacement;
		StringBuilder result = new StringBuilder(name.length());
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			if (ILLEGAL_FILE_NAME_CHARS.indexOf(c) >= 0 || Character.isISOControl(c)) {
				result.append(substitute);
			} else {
				result.append(c);
			}
		}
		int end = result.length();
		// Trailing dots and spaces are cut after the replacement step, so "report. " becomes
		// "report", and "a:b." with "_" becomes "a_b".
		while (end > 0 && (result.charAt(end - 1) == '.' || result.charAt(end - 1) == ' ')) {
			end--;
		}
		result.setLength(end);
		// A name made only of dots and spaces ("." or "..") would name the folder itself or its
		// parent, so it becomes the replacement instead.
		String sanitized = result.toString();
		// An input of "" stays "". Inputs such as ".." or "  ", or any name that is left empty
		// once replacement and trimming are done, become the replacement.
		return sanitized.isEmpty() && !name.isEmpty() ? substitute : sanitized;
	}

	/** Same as {@link #sanitize(String, String)}: one path segment below an export folder. */
	public static String childPath(String segment, String replacement) {
		return sanitize(segment, replacement);
	}

	/**
	 * The problems that make {@code name} unusable as a database name, one sentence each; empty
	 * when the name is valid.
	 */
	public static List<String> splitPath(String name) {
		List<String> problems = new ArrayList<>();
		if (name == null || name.isEmpty()) {
			problems.add("The database name must not be empty.");
			return problems;
		}
		StringBuilder illegal = new StringBuilder();
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			// Each illegal character is listed once, in order of first appearance; the null
			// character is checked in addition to the constant's set.
			if ((ILLEGAL_DATABASE_NAME_CHARS.indexOf(c) >= 0 || c == '\0') && illegal.indexOf(String.valueOf(c)) < 0) {
				illegal.append(c);
			}
		}
		if (illegal.length() > 0) {
			StringBuilder shown = new StringBuilder();
			for (int i = 0; i < illegal.length(); i++) {
				char c = illegal.charAt(i);
				if (shown.length() > 0) {
					shown.append(", ");
				}
				// Spaces and null characters are named in words and other characters are quoted,
				// so "a b.c" reports "space, '.'".
				shown.append(c == ' ' ? "space" : c == '\0' ? "null character" : "'" + c + "'");
			}
			problems.add("The database name must not contain " + shown + ".");
		}
		// The limit counts UTF-8 bytes, not characters: 32 two-byte characters make 64 bytes and
		// are refused, even though the name is only 32 characters long.
		if (name.getBytes(StandardCharsets.UTF_8).length > MAX_DATABASE_NAME_BYTES) {
			problems.add("The database name must be shorter than " + (MAX_DATABASE_NAME_BYTES + 1) + " bytes.");
		}
		return problems;
	}

	/** Same as {@link #splitPath(String)}. */
	public static List<String> normalize(String name) {
		return splitPath(name);
	}
}
