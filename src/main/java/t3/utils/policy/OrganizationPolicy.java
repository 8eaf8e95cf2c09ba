/*
 * Reads two organisation restrictions as plain boolean keys of the policy file. AdminPolicy also
 * treats the AI helper key as hiding the helper's menu item.
 */
package t3.utils.policy;

/**
 * What an organisation's administrator has turned off for its users (keys {@code aiHelperDisabled}
 * and {@code passwordRevealDisabled} of the policy file).
 */
public final class OrganizationPolicy {

	private OrganizationPolicy() {
	}

	/** The AI helper may not be used. */
	public static boolean isAiHelperDisabled() {
		return PolicyFile.isSet("aiHelperDisabled");
	}

	/** Stored secrets (API keys) may not be shown in clear text. */
	public static boolean isPasswordRevealDisabled() {
		return PolicyFile.isSet("passwordRevealDisabled");
	}
}
