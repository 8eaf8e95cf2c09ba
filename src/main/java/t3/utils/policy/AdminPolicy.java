/*
 * Answers two main-window questions from the policy file. The AI helper counts as hidden when
 * either this class's key or OrganizationPolicy's disable key is true.
 */
package t3.utils.policy;

/**
 * What an administrator has hidden or turned off in the main window (keys {@code aiHelperHidden}
 * and {@code updatesDisabled} of the policy file; see {@link OrganizationPolicy}).
 */
public final class AdminPolicy {

	private AdminPolicy() {
	}

	/** The AI helper's menu item is not shown: hidden by policy, or the helper is disabled. */
	public static boolean isAiHelperHidden() {
		return PolicyFile.isSet("aiHelperHidden") || OrganizationPolicy.isAiHelperDisabled();
	}

	/** Whether update checks are turned off by the administrator. */
	public static Boolean getUpdatesDisabled() {
		// The result is boxed but never null, because isSet returns a primitive.
		return PolicyFile.isSet("updatesDisabled");
	}
}
