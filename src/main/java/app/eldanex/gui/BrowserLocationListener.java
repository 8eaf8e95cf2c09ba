/*
 * Vetoes every location change of the quickstart panel's browser except about:blank, and hands
 * http, https and mailto targets to the system's default program; a launch failure goes to the
 * panel's log.
 */
package app.eldanex.gui;

import org.eclipse.swt.browser.LocationAdapter;
import org.eclipse.swt.browser.LocationEvent;
import org.eclipse.swt.program.Program;
import org.pmw.tinylog.Logger;

/**
 * Keeps a quickstart panel's browser on its own page: every navigation except to about:blank (the
 * page the panel sets as text) is cancelled, and web and mail links open in the system's
 * programs instead.
 */
class BrowserLocationListener extends LocationAdapter {
	final QuickstartBrowserPanel panel;

	BrowserLocationListener(QuickstartBrowserPanel panel) {
		this.panel = panel;
	}

	@Override
	public void changing(LocationEvent event) {
		// A null location becomes empty, so the checks below never throw; it is then cancelled
		// like any other page.
		String location = event.location == null ? "" : event.location;
		if (location.equals("about:blank")) {
			return;
		}
		event.doit = false;
		Logger.debug("Quickstart browser: link {}", location);
		if (location.startsWith("http://") || location.startsWith("https://") || location.startsWith("mailto:")) {
			try {
				Program.launch(location);
			} catch (RuntimeException e) {
				panel.logFailure(e);
			}
		}
	}
}
