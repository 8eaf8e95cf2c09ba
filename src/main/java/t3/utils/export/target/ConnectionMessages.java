/*
 * Builds dialog titles and messages for a missing or unreachable connection by inserting a role
 * word into fixed English sentences. Every method is static, and the private constructor keeps the
 * class from being instantiated.
 */
package t3.utils.export.target;

/**
 * Texts that report a connection of a tab that cannot be found or opened, by its role ("source
 * SQL", "target"...).
 */
public final class ConnectionMessages {

	private ConnectionMessages() {
	}

	public static String notFoundTitle(String role) {
		// For example, notFoundTitle("target") gives "Missing target connection"; the role is
		// inserted exactly as given, with no change of case.
		return "Missing " + role + " connection";
	}

	public static String notFoundMessage(String role) {
		return "The " + role + " connection of this tab is no longer saved. Please select another one.";
	}

	public static String connectFailedTitle(String role) {
		return "Cannot connect to the " + role + " connection";
	}

	public static String connectFailedMessage(String role) {
		return "Could not open the " + role + " connection. Please check that it is reachable and try again.";
	}
}
