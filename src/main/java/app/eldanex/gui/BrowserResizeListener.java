/*
 * Makes the quickstart panel's browser visible again on each resize of that browser; the disposed
 * check keeps a late resize event from touching a disposed widget.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;

/**
 * Windows only: shows a quickstart panel's browser again once the browser itself has been
 * resized (see {@link ShellResizeListener}).
 */
class BrowserResizeListener extends ControlAdapter {
	final QuickstartBrowserPanel panel;

	BrowserResizeListener(QuickstartBrowserPanel panel) {
		this.panel = panel;
	}

	@Override
	public void controlResized(ControlEvent e) {
		if (!panel.browser.isDisposed()) {
			panel.browser.setVisible(true);
		}
	}
}
