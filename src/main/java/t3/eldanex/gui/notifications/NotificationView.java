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

	void removeListener(Consumer listener);

	/** Lays the view out again. */
	void refresh();
}
