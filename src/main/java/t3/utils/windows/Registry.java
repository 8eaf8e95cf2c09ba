/*
 * Reads a named text value from the registry key built from the program's name. It tries the local
 * machine hive first, then the current user hive. It returns null off Windows, when the value is
 * unset, or on any read failure.
 */
package t3.utils.windows;

import org.pmw.tinylog.Logger;

import com.sun.jna.platform.win32.Advapi32Util;
import com.sun.jna.platform.win32.WinReg;

import app.utils.FeatureFlags2;
import app.utils.Platform2;

/**
 * Reads the program's settings that an administrator placed in the Windows registry, under
 * {@code SOFTWARE\<program name>} of the machine (first) or of the user.
 */
public final class Registry {

	private Registry() {
	}

	/**
	 * The key under the machine and user hives that holds the program's values.
	 */
	public static String getKeyPath() {
		return "SOFTWARE\\" + FeatureFlags2.getAppName();
	}

	/**
	 * The text value of that name, from the machine's key or else the user's; null when it is not
	 * set, cannot be read, or this is not Windows.
	 */
	public static String readRegistryValue(String name) {
		if (!Platform2.isWindows()) {
			return null;
		}
		String value = read(WinReg.HKEY_LOCAL_MACHINE, name);
		// The machine value wins, and the user hive is read only when the machine has none.
		return value != null ? value : read(WinReg.HKEY_CURRENT_USER, name);
	}

	private static String read(WinReg.HKEY root, String name) {
		String key = getKeyPath();
		try {
			// Both existence checks come first, so a missing key or value gives null rather than
			// an exception.
			if (Advapi32Util.registryKeyExists(root, key) && Advapi32Util.registryValueExists(root, key, name)) {
				Object value = Advapi32Util.registryGetValue(root, key, name);
				return value != null ? value.toString() : null;
			}
		} catch (RuntimeException | LinkageError e) {
			Logger.warn(e, "Could not read registry value " + name);
		}
		return null;
	}
}
