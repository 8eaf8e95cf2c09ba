/*
 * Handles clicks on the don't-show-again text and reports the permanent dismissal to the message's
 * store.
 */
package t3.eldanex.gui.notifications;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.pmw.tinylog.Logger;

/**
 * A click on "(don't show again)": dismisses the shown message for good (the banner remembers the
 * dismissal for its user) and tells the message's store.
 */
class DontShowAgainListener extends MouseAdapter {

	private final NotificationBanner banner;

	DontShowAgainListener(NotificationBanner banner) {
		this.banner = banner;
	}

	@Override
	public void mouseUp(MouseEvent e) {
		// Only the primary button, number 1, acts.
		if (e.button != 1) {
			return;
		}
		// The message is read before dismissing, since dismissCurrent moves the banner on to the
		// next pending message.
		NotificationMessage message = banner.currentNotification();
		banner.dismissCurrent(false);
		if (message != null && message.getStore() != null) {
			try {
				message.getStore().dismissed(message);
			} catch (RuntimeException ex) {
				// The dismissal has already happened when the store fails; the failure is only
				// logged.
				Logger.error(ex, "Banner store failed on {}", message.getId());
			}
		}
	}
}
