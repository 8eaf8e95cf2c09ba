/*
 * Creates embedded browsers. On Windows it tries the Edge engine first, logs a failure and falls
 * back to the default engine. Other platforms get the default engine directly. A failure of the
 * default engine propagates as SWTError.
 */
package app.utils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Composite;
import org.pmw.tinylog.Logger;

/**
 * Creates the embedded browsers of the quickstart and tutorial pages. On Windows the Edge
 * engine is asked for first; elsewhere (and when that fails) the platform's default engine is
 * used. Where no engine is installed the {@link SWTError} reaches the caller, which shows its
 * page without a browser.
 */
public final class BrowserFactory {

	private BrowserFactory() {
	}

	/** A new browser filling nothing yet; the caller sets its layout data. */
	public static Browser create(Composite parent) throws SWTError {
		if (Platform2.isWindows()) {
			try {
				// A failed Edge constructor throws SWTError, which is caught so the default engine
				// can be tried below.
				return new Browser(parent, SWT.EDGE);
			} catch (SWTError e) {
				Logger.info("Edge browser not available, using the default browser: {}", e.getMessage());
			}
		}
		// This call is not guarded, so an SWTError here reaches the caller.
		return new Browser(parent, SWT.NONE);
	}
}
