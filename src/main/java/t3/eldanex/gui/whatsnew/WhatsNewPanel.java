/*
 * Loads the bundled release notes HTML from the classpath into the inherited browser. Each time a
 * page load completes, it calls the page's setVersion script with the product name and the
 * version.
 */
package t3.eldanex.gui.whatsnew;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.IOUtils;
import org.apache.commons.text.StringEscapeUtils;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.browser.ProgressAdapter;
import org.eclipse.swt.browser.ProgressEvent;
import org.eclipse.swt.widgets.Composite;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.QuickstartBrowserPanel;
import app.utils.FeatureFlags2;

/**
 * The release notes page of the running version in a tab. Once the page has loaded it is told the
 * product and version, which also records the version as shown.
 */
class WhatsNewPanel extends QuickstartBrowserPanel {

	static final String PAGE = "/t3/eldanex/whatsnew/index.html";

	WhatsNewPanel(Composite parent) throws SWTError {
		super(parent);
		// The listener is added before setText so the load that setText starts is heard. Both
		// values are escaped for a JavaScript string literal, so a quote in them cannot end the
		// literal.
		browser.addProgressListener(new ProgressAdapter() {
			@Override
			public void completed(ProgressEvent event) {
				evaluateScript("setVersion('" + StringEscapeUtils.escapeEcmaScript(FeatureFlags2.getProductName()) + "', '"
						+ StringEscapeUtils.escapeEcmaScript(FeatureFlags2.getVersion()) + "');");
			}
		});
		// A missing page or a read failure is only logged, and the panel is left without content.
		try (InputStream in = WhatsNewPanel.class.getResourceAsStream(PAGE)) {
			browser.setText(IOUtils.toString(in, StandardCharsets.UTF_8));
		} catch (Exception e) {
			Logger.error(e, "Unable to load the release notes page.");
		}
	}
}
