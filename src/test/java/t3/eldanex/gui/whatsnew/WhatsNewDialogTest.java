/*
 * Fires the menu item through its Selection listeners. It then polls the Browser's page until the
 * element with id version holds FeatureFlags2.getVersion(). A second selection must leave the tab
 * count unchanged. Each test gets its own Display, created before it and disposed after it.
 */
package t3.eldanex.gui.whatsnew;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.fail;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import app.eldanex.gui.AppWindow;
import app.utils.FeatureFlags2;
import t3.utils.swt.tabs.ViewTabFolder;

/** Help > What's New in the window as the start sequence builds it. */
class WhatsNewDialogTest {

	private Display display;

	@BeforeEach
	void createDisplay() {
		display = new Display();
	}

	@AfterEach
	void disposeDisplay() {
		display.dispose();
	}

	private static MenuItem item(Menu menu, String text) {
		// Matches the item text exactly, mnemonic ampersand included, as in "&Help". A missing
		// item makes orElseThrow throw.
		return Arrays.stream(menu.getItems()).filter(i -> i.getText().equals(text)).findFirst().orElseThrow();
	}

	/**
	 * Pumps the SWT event loop until the condition holds and fails after 30 seconds. When no event
	 * is waiting it sleeps 10 ms instead of spinning. The condition is read on this same UI
	 * thread, so it may touch widgets such as the Browser.
	 */
	private void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 30_000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			if (!display.readAndDispatch()) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					// Restores the interrupt flag and keeps waiting. The deadline still ends the
					// loop.
					Thread.currentThread().interrupt();
				}
			}
		}
	}

	@Test
	void whatsNewOpensReleaseNotesOfTheRunningVersion() {
		AppWindow window = AppWindow.create(new Shell(display, SWT.CLOSE | SWT.TITLE | SWT.MIN | SWT.MAX | SWT.RESIZE));
		window.initialize();
		window.loadLayout();
		window.show();
		Shell shell = AppWindow.getShell();

		MenuItem whatsNew = item(item(shell.getMenuBar(), "&Help").getMenu(), "What's New");
		whatsNew.notifyListeners(SWT.Selection, new Event());
		ViewTabFolder folder = window.getTabFolder().getViewTabFolder();
		WhatsNewPanel panel = assertInstanceOf(WhatsNewPanel.class, folder.getSelection().getControl());
		Browser browser = (Browser) Arrays.stream(panel.getChildren()).filter(Browser.class::isInstance).findFirst().orElseThrow();
		waitFor(() -> FeatureFlags2.getVersion().equals(browser.evaluate("var v = document.getElementById('version'); return v ? v.textContent : '';")));

		// Asked again, the open page is selected rather than a second one opened.
		int tabs = folder.getItemCount();
		whatsNew.notifyListeners(SWT.Selection, new Event());
		assertEquals(tabs, folder.getItemCount());
		window.closeWindow();
	}
}
