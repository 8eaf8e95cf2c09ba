/*
 * Answers platform questions from three system properties read once, when the class loads. Names
 * are lowercased with a fixed locale. The macOS release checks parse os.version into major and
 * minor numbers and map the 10.16 compatibility number to 11, so each check compares plain
 * integers.
 */
package app.utils;

import java.util.Locale;

/**
 * Operating system and processor checks for the running program, read once from the
 * {@code os.name}, {@code os.version} and {@code os.arch} system properties.
 */
public final class Platform2 {

	/**
	 * A missing property reads as "", which makes every check false rather than throwing.
	 */
	private static final String OS_NAME = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);
	private static final String OS_VERSION = System.getProperty("os.version", "");
	private static final String OS_ARCH = System.getProperty("os.arch", "").toLowerCase(Locale.ROOT);

	private Platform2() {
	}

	/**
	 * True on any Windows.
	 */
	public static boolean isWindows() {
		return OS_NAME.startsWith("windows");
	}

	/**
	 * True on macOS.
	 */
	public static boolean isMac() {
		return OS_NAME.startsWith("mac") || OS_NAME.contains("darwin");
	}

	/**
	 * True on Linux (and other Unix-like systems that are neither Windows nor macOS).
	 */
	public static boolean isLinux() {
		// Any name containing "linux" counts; otherwise a name that is neither Windows nor Mac and
		// contains "nix" or "bsd", such as "freebsd", also counts.
		return OS_NAME.contains("linux") || (!isWindows() && !isMac() && (OS_NAME.contains("nix") || OS_NAME.contains("bsd")));
	}

	/**
	 * True on a 64-bit Arm processor ({@code aarch64}, reported as {@code arm64} by some JVMs).
	 */
	public static boolean isAarch64() {
		return OS_ARCH.equals("aarch64") || OS_ARCH.equals("arm64");
	}

	/**
	 * True on macOS 12 (Monterey).
	 */
	public static boolean isMacOsMonterey() {
		return isMac() && macMajorVersion() == 12;
	}

	/**
	 * True on macOS 13 (Ventura).
	 */
	public static boolean isMacOsVentura() {
		return isMac() && macMajorVersion() == 13;
	}

	/**
	 * True on macOS 14 (Sonoma).
	 */
	public static boolean isMacOsSonoma() {
		return isMac() && macMajorVersion() == 14;
	}

	/**
	 * True on macOS 10.15 (Catalina) or any earlier release; Big Sur reports 11 (or 10.16).
	 */
	public static boolean isMacCatalinaOrEarlier() {
		if (!isMac()) {
			return false;
		}
		int[] version = parseVersion(OS_VERSION);
		// "10.15.7" gives [10, 15] and is true; "10.16" and "11.2" are false.
		return version[0] < 10 || (version[0] == 10 && version[1] <= 15);
	}

	/**
	 * The macOS major release: 12 for "12.6.1"; 10.16 (the compatibility number of Big Sur) counts
	 * as 11.
	 */
	private static int macMajorVersion() {
		int[] version = parseVersion(OS_VERSION);
		// Any 10.x with x of 16 or more counts as 11, so "10.16" reads as Big Sur.
		if (version[0] == 10 && version[1] >= 16) {
			return 11;
		}
		return version[0];
	}

	/**
	 * Major and minor number of a dotted version; missing or unreadable parts are 0.
	 */
	static int[] parseVersion(String version) {
		int[] result = new int[2];
		// An empty string splits into one empty part, giving [0, 0]; a single part such as "14"
		// gives [14, 0].
		String[] parts = version.trim().split("\\.");
		for (int i = 0; i < result.length && i < parts.length; i++) {
			// Keeps only the leading digits of a part, so "15beta" reads as 15, and a part that
			// starts with no digit stays 0.
			String digits = parts[i].replaceAll("^(\\d*).*$", "$1");
			if (!digits.isEmpty()) {
				try {
					result[i] = Integer.parseInt(digits);
				} catch (NumberFormatException e) {
					// Digits too long for an int, such as a part made of eleven nines, also give
					// 0.
					result[i] = 0;
				}
			}
		}
		return result;
	}
}
