/*
 * The contract for the banner area: messages are posted and dropped by key, and link-click
 * listeners are registered on it.
 */
package t3.eldanex.gui.notifications;

import java.util.function.Consumer;

/**
 * Where banner notifications are posted (the window's {@link NotificationBanner}).
 */
public interface NotificationView {

	/** Shows the message on top of any shown before; an empty message is ignored. */
	void postNotification(NotificationMessage notificationMessage);

	/** Drops every pending message with this key. */
	void removeNotificationsFor(RenameTaskListener key);

	boolean hasNotificationFor(RenameTaskListener key);

	/** Adds a listener told the target of each link the user clicks in a message. */
	void addListener(Consumer listener);

	/**
	 * Undoes addListener for the same listener.
	 */
	void removeListener(Consumer listener);

	/** Lays the view out again. */
	void refresh();

	/**
	 * Tells the view that an update was started from the given source: update offers it still
	 * shows are then stale and are laid out again.
	 */
	default void setSource(UpdateSource source) {
		// By default the source itself is ignored, and the view is only refreshed.
		refresh();
	}
}
