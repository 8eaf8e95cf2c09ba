/*
 * Stores a three-state shell auto-execute choice as an integer in the shared application settings
 * section. Each get and set goes straight to that section, so nothing is cached here.
 */
package t3.utils.prefs.shell;

import t3.utils.store.AppPreferences;
import t3.utils.store.PreferenceSection;

/**
 * Settings of the script shell tabs, kept in the application settings.
 */
public final class ShellPreferences {

	private static final String AUTO_EXECUTE_KEY = "shell.autoExecute";

	private static final ShellPreferences INSTANCE = new ShellPreferences();

	private ShellPreferences() {
	}

	/**
	 * Returns the shell settings.
	 */
	public static ShellPreferences shellPrefs() {
		return INSTANCE;
	}

	/**
	 * Returns whether a new shell tab runs its default query at once, or null while the user was
	 * never asked.
	 */
	public Boolean getAutoExecute() {
		// -1 marks a key that was never written. So a missing key gives null, a stored 1 gives
		// TRUE, and a stored 0 (or any other non-negative number) gives FALSE.
		int value = section().getInt(AUTO_EXECUTE_KEY, -1);
		return value < 0 ? null : Boolean.valueOf(value == 1);
	}

	public void setAutoExecute(boolean autoExecute) {
		section().putInt(AUTO_EXECUTE_KEY, autoExecute ? 1 : 0);
	}

	private static PreferenceSection section() {
		return AppPreferences.instance().getSettings();
	}
}
