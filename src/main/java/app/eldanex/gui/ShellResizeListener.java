/*
 * Resize listener that hides the panel's browser on every resize; the browser stays hidden until
 * another listener shows it again.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;

/**
 * Windows only: hides a quickstart panel's browser while the panel resizes, so the page is not
 * drawn half laid out; {@link BrowserResizeListener} shows it again.
 */
class ShellResizeListener extends ControlAdapter {
	final QuickstartBrowserPanel panel;

	ShellResizeListener(QuickstartBrowserPanel panel) {
		this.panel = panel;
	}

	@Override
	public void controlResized(ControlEvent e) {
		// Skips a disposed browser, because SWT throws on calls to a disposed widget.
		if (!panel.browser.isDisposed()) {
			panel.browser.setVisible(false);
		}
	}
}
