/*
 * Shows the dialog's browser once a page load completes, but only while the dark theme is active;
 * progress updates are ignored.
 */
package app.utils.gui.dialogs;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.browser.ProgressEvent;
import org.eclipse.swt.browser.ProgressListener;
import org.eclipse.swt.widgets.Display;
import org.pmw.tinylog.Logger;

import t3.utils.gui.theming.ThemeState;
import t3.utils.swt.SwtUtils;

class BrowserProgressListener implements ProgressListener
{
	final BrowserDialog owner;

	BrowserProgressListener( BrowserDialog browser ) { owner = browser; }

	@Override public void changed( ProgressEvent ignored ) { }

	@Override public void completed( ProgressEvent event )
	{
		if (!ThemeState.CURRENT.isDark()) return;

		Display display = Display.getDefault();
		if (display.isDisposed())
		{
			Logger.error("Display is disposed. Cannot load page on browser.");
			return;
		}

		// The visibility change is queued to the UI thread, where the browser may already be
		// disposed, so that is checked again; the browser is shown only once it has non-empty
		// text.
		display.asyncExec(() ->
		{
			try {
				if (SwtUtils.isDisposed(owner.browser)) return;
				if (StringUtils.isNotEmpty(owner.browser.getText())) owner.browser.setVisible(true);
			} catch( Exception e ) {
				Logger.error(e, "interaction with the browser component has failed.");
			}
			});
		}
}
