/*
 * Abstract tab view whose whole area is an embedded SWT Browser, which subclasses drive through
 * evaluateScript. The constructor sets up the layout, the Windows-only resize listeners,
 * JavaScript, a location listener and closing of the browser when the panel is disposed. Scripts
 * run later on the UI thread and only once the browser has page text. A successful run makes a
 * browser the theme starts hidden visible and stores the current version as last shown in
 * AppPreferences.
 */
package app.eldanex.gui;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.widgets.Composite;
import org.pmw.tinylog.Logger;

import app.utils.BrowserFactory;
import app.utils.FeatureFlags2;
import app.utils.Platform2;
import t3.utils.gui.ThemeAware;
import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeState;
import t3.utils.store.AppPreferences;
import t3.utils.swt.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.swt.SwtUtils;

public abstract class QuickstartBrowserPanel extends t3.utils.swt.tabs.ActiveView implements ThemeAware {

    /**
     * Exposed to subclasses so they can load pages and listen to the browser.
     */
    protected final Browser browser;

    @Override
    public boolean isSaveEnabled() {
        // This view has no save action.
        return false;
    }

    protected QuickstartBrowserPanel(final Composite parent) throws SWTError {
        super(parent, SWT.NONE);
        setLayout(GridLayoutBuilder.create().build());

        setBackground(Theme.b("quickstart-background", getDisplay().getSystemColor(SWT.COLOR_WHITE)));

        browser = BrowserFactory.create(this);
        // Resize listeners on both the panel and the browser are added only on Windows.
        if (Platform2.isWindows()) {
            addControlListener(new ShellResizeListener(this));
            browser.addControlListener(new BrowserResizeListener(this));
        }
        browser.setLayoutData(GridDataBuilder.create().fill(true, true).build());
        browser.setJavascriptEnabled(true);
        // Closing the browser is tied to the panel's disposal, so subclasses need not do it.
        addDisposeListener(disposeEvent -> browser.close());
        // Setting doit to false cancels the browser's own context menu.
        browser.addMenuDetectListener(event -> event.doit = false);
        browser.addLocationListener(new BrowserLocationListener(this));
    }

    /**
     * Reads the bundled jQuery resource as UTF-8; the stream is closed even when reading fails.
     */
    protected String readJqueryScript() throws IOException {
        try (final var resourceAsStream =
                QuickstartBrowserPanel.class.getResourceAsStream("/t3/eldanex/quickstart/scripts/jquery.js")) {

            return IOUtils.toString(resourceAsStream, StandardCharsets.UTF_8);
        }
    }

    /**
     * Can be called from any thread: the work is queued with asyncExec on the display, and a
     * disposed panel or display makes the call a no-op.
     */
    public void evaluateScript(final String javascript) {
        if (isDisposed()) return;

        final var display = getDisplay();
        if (display.isDisposed()) return;

        display.asyncExec(() -> {
            try {
                // Checked again inside the queued task, because the browser may be disposed
                // between queuing and running.
                if (SwtUtils.isDisposed(browser)) {
                    return;
                }
                // Only once a page is loaded
                if (StringUtils.isNotEmpty(browser.getText())) {
                    browser.evaluate(javascript);
                    // A browser the theme starts hidden is shown only after a script has run on a
                    // loaded page.
                    if (ThemeState.CURRENT.isBrowserInitiallyHidden()) {
                        browser.setVisible(true);
                    }
                    // The version is stored and saved on every successful evaluation, not only the
                    // first.
                    AppPreferences.getInstance().setLastShownVersion(FeatureFlags2.getVersion());
                    AppPreferences.getInstance().save();
                }
            } catch (final Exception e) {
                // Failures are logged and not rethrown, so the UI thread keeps running.
                logFailure(e);
            }
        });
    }

    /**
     * Protected, so subclasses can report browser failures their own way.
     */
    protected void logFailure(final Throwable t) {
        Logger.error(t, "interaction with the browser component has failed.");
    }

    @Override
    public boolean setFocus() {

        // Focus goes to the panel first and then to the browser; the method returns true even when
        // the browser is disposed.
        super.setFocus();
        if (!SwtUtils.isDisposed(browser)) {
            browser.setFocus();
        }

        return true;
    }

    /**
     * {@inheritDoc}
     *
     * @return always null
     */
    @Override
    public CTabFolder getTabFolder() {
        return null;
    }
}
