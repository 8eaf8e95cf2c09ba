/*
 * Reads two installation-wide locks from the policy file. Each is false unless its key is set to
 * true, so a missing file locks nothing.
 */
package t3.utils.policy;

/**
 * Locks set for an installation (keys {@code settingsLocked} and {@code revealPasswordDisabled} of
 * the policy file).
 */
public final class InstallPolicy {

	private InstallPolicy() {
	}

	/** Settings are shown but cannot be changed. */
	public static boolean isSettingsLocked() {
		return PolicyFile.isSet("settingsLocked");
	}

	/** The reveal toggle of password fields is off. */
	public static boolean isRevealPasswordDisabled() {
		return PolicyFile.isSet("revealPasswordDisabled");
	}
}
