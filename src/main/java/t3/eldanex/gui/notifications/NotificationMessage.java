/*
 * Pairs a fixed key and text with package-private options that the notifications package fills in;
 * the style comes from the key.
 */
package t3.eldanex.gui.notifications;

import t3.utils.connman.model.ConnectionInfo;

/**
 * A message for the in-window {@link NotificationBanner}: its key, its text (which may hold
 * {@code <a>} links), and, when built with {@link BannerBuilder}, whether the user may dismiss it
 * for good, for which user, and what to tell when they do.
 */
public class NotificationMessage {

	/** How a banner is coloured. */
	public enum Style {
		INFO, HINT, WARNING, ERROR
	}

	private final RenameTaskListener id;

	private final String message;

	/**
	 * Stays false unless set within the package, so a plainly constructed message offers no
	 * permanent dismissal.
	 */
	boolean dismissible;

	ConnectionInfo connectionInfo;

	BannerStore store;

	/**
	 * Neither argument is checked, so either may be null.
	 */
	public NotificationMessage(RenameTaskListener id, String msg) {
		this.id = id;
		this.message = msg;
	}

	public RenameTaskListener getId() {
		return id;
	}

	public String getMessage() {
		return message;
	}

	/** The style of the message's key. */
	public Style getStyle() {
		// A message without a key is shown as INFO.
		return id == null ? Style.INFO : id.getStyle();
	}

	/** Whether the banner offers "don't show again". */
	public boolean isDismissible() {
		return dismissible;
	}

	/** The user the message is for (a dismissal holds for this user only); may be null. */
	public ConnectionInfo getConnectionInfo() {
		return connectionInfo;
	}

	/** What is told when the user dismisses the message for good; may be null. */
	public BannerStore getStore() {
		return store;
	}
}
