/*
 * Static helpers in a class that cannot be instantiated: a fixed "too long" message built around
 * the given noun, and a pass-through to the organization policy's AI helper switch.
 */
package t3.utils.querypanel;

/**
 * Texts shared by the name fields of dialogs and pages.
 */
public final class Messages {

	private Messages() {
	}

	/** The error for a name longer than allowed, e.g. "The folder name is too long." */
	public static String nameTooLong(String what) {
		return "The " + what + " name is too long.";
	}

	/** Whether the organization's policy turned the AI helper off. */
	public static boolean isAiHelperDisabled() {
		return t3.utils.policy.OrganizationPolicy.isAiHelperDisabled();
	}
}
