/*
 * Represents a three-part server version, built from numbers, from the driver's integer list, or
 * by parsing text such as a buildInfo version string. Missing parts become 0, so 4.4 and 4.4.0 are
 * equal. Comparison is numeric, part by part, and equals and hashCode follow compareTo, so
 * versions can serve as map keys and in ordered checks such as isAtLeast.
 */
package t3.utils.connman.version;

import java.util.ArrayList;
import java.util.List;

/**
 * A MongoDB server version (major.minor.patch), compared numerically. Parsed from the
 * {@code version} field of {@code buildInfo}, e.g. "7.0.2" or "4.4.0-rc1".
 */
public final class ServerVersion implements Comparable<ServerVersion> {

	private final int major;
	private final int minor;
	private final int patch;

	private ServerVersion(int major, int minor, int patch) {
		this.major = major;
		this.minor = minor;
		this.patch = patch;
	}

	public static ServerVersion of(int major, int minor) {
		return new ServerVersion(major, minor, 0);
	}

	public static ServerVersion of(int major, int minor, int patch) {
		return new ServerVersion(major, minor, patch);
	}

	/** The lowest version a feature needs; same as {@link #of}. */
	public static ServerVersion atLeast(int major, int minor) {
		return of(major, minor);
	}

	/** The lowest version a feature needs; same as {@link #of}. */
	public static ServerVersion atLeast(int major, int minor, int patch) {
		return of(major, minor, patch);
	}

	/** From the driver's version list ({@code [7, 0, 2]}); missing parts are 0. */
	public static ServerVersion of(List<Integer> parts) {
		int[] p = new int[3];
		// Reads at most three elements; a null or short list leaves the rest at 0, and further
		// elements are ignored, so [7, 0] gives 7.0.0.
		for (int i = 0; i < 3 && parts != null && i < parts.size(); i++) {
			p[i] = parts.get(i);
		}
		return new ServerVersion(p[0], p[1], p[2]);
	}

	/**
	 * Parses "7.0.2", "4.4", "5.0.0-rc1"; anything after the numbers is ignored.
	 *
	 * @throws IllegalArgumentException when the text does not start with a number
	 */
	public static ServerVersion parse(String text) {
		if (text == null) {
			throw new IllegalArgumentException("No version");
		}
		List<Integer> parts = new ArrayList<>();
		// Each dot-separated piece contributes only its leading digits; trimming first drops
		// surrounding blanks.
		for (String piece : text.trim().split("\\.")) {
			int end = 0;
			while (end < piece.length() && Character.isDigit(piece.charAt(end))) {
				end++;
			}
			// A piece with no leading digit ends the number list, so "x.1" yields no parts and
			// throws below.
			if (end == 0) {
				break;
			}
			// A digit run too long for an int makes parseInt throw NumberFormatException, which is
			// itself an IllegalArgumentException.
			parts.add(Integer.parseInt(piece.substring(0, end)));
			if (end < piece.length() || parts.size() == 3) {
				break;
			}
		}
		if (parts.isEmpty()) {
			throw new IllegalArgumentException("Not a version: " + text);
		}
		return of(parts);
	}

	public int getMajor() {
		return major;
	}

	public int getMinor() {
		return minor;
	}

	public int getPatch() {
		return patch;
	}

	public boolean isOlderThan(ServerVersion other) {
		return compareTo(other) < 0;
	}

	public boolean isAtLeast(ServerVersion other) {
		return compareTo(other) >= 0;
	}

	/** "major.minor.patch". */
	public String getVersionString() {
		return major + "." + minor + "." + patch;
	}

	@Override
	public int compareTo(ServerVersion o) {
		int c = Integer.compare(major, o.major);
		if (c == 0) {
			c = Integer.compare(minor, o.minor);
		}
		if (c == 0) {
			c = Integer.compare(patch, o.patch);
		}
		return c;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof ServerVersion && compareTo((ServerVersion) o) == 0;
	}

	@Override
	public int hashCode() {
		// Equal versions give equal hashes; for example, 7.0.2 hashes to 7000002.
		return (major * 1000 + minor) * 1000 + patch;
	}

	@Override
	public String toString() {
		return getVersionString();
	}
}
