/*
 * Value holder for one licence banner's content, read directly through its package-private fields.
 */
package t3.utils.gui.license.notice;

/**
 * What a {@link LicenseBanner} shows for one licence: a title, a description that may hold link
 * markup, an optional action button, whether the licence is in force (otherwise greyed out) and an
 * optional message with a severity.
 */
class NoticeModel {
	final String title;
	final String linkText;
	final NoticeAction action;
	final boolean enabled;
	final NoticeMessage message;

	NoticeModel(String title, String linkText, NoticeAction action, boolean enabled, NoticeMessage message) {
		// Null title and link text become empty strings, while action and message stay null when
		// absent, so readers must check those two.
		this.title = title == null ? "" : title;
		this.linkText = linkText == null ? "" : linkText;
		this.action = action;
		this.enabled = enabled;
		this.message = message;
	}
}
