/*
 * Wires the banner's close button to a temporary dismissal.
 */
package t3.eldanex.gui.notifications;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The banner's close button: closes the shown message for now (it is not remembered as
 * dismissed) and shows the next pending one.
 */
class CloseListener extends SelectionAdapter {

	private final NotificationBanner banner;

	CloseListener(NotificationBanner banner) {
		this.banner = banner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// The auto-closing link listener makes the same call; DontShowAgainListener passes false
		// instead for a permanent dismissal.
		banner.dismissCurrent(true);
	}
}
