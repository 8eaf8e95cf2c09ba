/*
 * Singleton that builds the addresses opened from the application's controls by asking
 * ExternalLinks for a link and tagging it with the place it was opened from.
 */
package t3.utils.links;

import app.utils.ExternalLinks;

/**
 * The addresses the application's own controls open in the browser (feedback, upgrade). The
 * addresses themselves come from {@link ExternalLinks}.
 */
public final class AppLinks {

	private static final AppLinks INSTANCE = new AppLinks();

	private AppLinks() {
	}

	public static AppLinks getInstance() {
		return INSTANCE;
	}

	/**
	 * Returns the address of the feedback form, marked as opened from the global toolbar.
	 */
	public String getFeedbackUrl() {
		return ExternalLinks.FEEDBACK.withSource("global-toolbar").getUrl();
	}
}
