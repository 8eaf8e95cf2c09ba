/*
 * Sends a clicked banner link's target to the listeners or to the browser, then closes the message
 * when auto-close is on.
 */
package t3.eldanex.gui.notifications;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.program.Program;
import org.pmw.tinylog.Logger;

/**
 * A click on a link in the banner's message: the banner's listeners are told the link's target;
 * with none, a web address is opened in the browser. A banner without a close button
 * (auto-close) closes the message once its link was followed.
 */
class BannerLinkListener extends SelectionAdapter {

	private final NotificationBanner banner;

	private final boolean autoClose;

	BannerLinkListener(NotificationBanner banner, boolean autoClose) {
		this.banner = banner;
		this.autoClose = autoClose;
	}

	@Override
	@SuppressWarnings("unchecked")
	public void widgetSelected(SelectionEvent e) {
		String target = e.text;
		// A copy is iterated, so listeners added or removed while one runs do not disturb this
		// loop.
		List<Consumer<Object>> listeners = new ArrayList<>((List<Consumer<Object>>) banner.listeners);
		if (listeners.isEmpty()) {
			// Only http and https targets are launched; any other target, or a null one, is
			// dropped when nobody listens.
			if (target != null && (target.startsWith("https://") || target.startsWith("http://"))) {
				Program.launch(target);
			}
		} else {
			for (Consumer<Object> listener : listeners) {
				try {
					listener.accept(target);
				} catch (RuntimeException ex) {
					// One failing listener is logged, and the remaining ones still get the target.
					Logger.error(ex, "Banner link listener failed on {}", target);
				}
			}
		}
		if (autoClose) {
			banner.dismissCurrent(true);
		}
	}
}
