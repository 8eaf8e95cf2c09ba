/*
 * Callback through which a permanent banner dismissal is reported back to the message's poster.
 */
package t3.eldanex.gui.notifications;

/**
 * Told when the user dismisses a banner message for good ("don't show again"), so the part that
 * posted it can stop posting it. The dismissal itself is kept in the preferences by the banner.
 */
@FunctionalInterface
public interface BannerStore {

	void dismissed(NotificationMessage message);
}
