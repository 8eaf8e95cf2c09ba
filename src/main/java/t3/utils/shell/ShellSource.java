/*
 * Identifies a shell source by a non-null key, which is both its saved form and its toString. The
 * base class always returns null from getPath, and that includes the three shared constants;
 * subclasses can return a real path.
 */
package t3.utils.shell;

import java.util.Objects;

/**
 * Where the shell executable of a script tab comes from: the one shipped with the application,
 * the one found on the PATH, or a file the user chose. Each kind has a stable key used in saved
 * settings.
 */
public class ShellSource {

	/** The shell shipped with the application. */
	public static final ShellSource BUNDLED = new ShellSource("bundled");

	/** The shell found on the PATH. */
	public static final ShellSource ON_PATH = new ShellSource("path");

	/** A shell executable the user chose. */
	public static final ShellSource USER_SPECIFIED = new ShellSource("user");

	private final String propertiesKey;

	protected ShellSource(String propertiesKey) {
		this.propertiesKey = Objects.requireNonNull(propertiesKey);
	}

	/**
	 * Returns the key the source is saved under.
	 */
	public String getPropertiesKey() {
		return propertiesKey;
	}

	/**
	 * Returns the source saved under the key, or null for an unknown key.
	 */
	public static ShellSource fromPropertiesKey(String key) {
		// Only the three shared constants are matched, so a key reads back as the constant, never
		// as a subclass instance; a null key matches nothing and returns null.
		for (ShellSource source : new ShellSource[] { BUNDLED, ON_PATH, USER_SPECIFIED }) {
			if (source.propertiesKey.equals(key)) {
				return source;
			}
		}
		return null;
	}

	/**
	 * Returns the path of the shell executable, or null when it cannot be found.
	 */
	public String getPath() {
		return null;
	}

	@Override
	public String toString() {
		return propertiesKey;
	}
}
