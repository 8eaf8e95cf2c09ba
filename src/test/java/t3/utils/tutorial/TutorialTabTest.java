/*
 * Builds the main window on a real Display, opens the aggregation tutorial tab and pumps events
 * until the page's script has rendered five steps. It then checks the page title, and that asking
 * the folder to close the tab disposes the tab. The display is disposed in finally, so a failing
 * check does not leave it open.
 */
package t3.utils.tutorial;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.function.BooleanSupplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

import app.eldanex.gui.AppWindow;
import t3.utils.swt.tabs.DocWriter;
import t3.utils.swt.tabs.ViewTabFolder;

/** An in-app tutorial in the window as AppStartup builds it: its page shows the tutorial, and the tab's close button closes it. */
class TutorialTabTest {

	@Test
	void showsTheTutorialAndClosesFromItsTab() {
		Display display = new Display();
		try {
			AppWindow window = AppWindow.create(new Shell(display, SWT.CLOSE | SWT.TITLE | SWT.MIN | SWT.MAX | SWT.RESIZE));
			window.initialize();
			window.loadLayout();
			window.show();
			ViewTabFolder folder = window.getTabFolder().getViewTabFolder();
			TutorialType.AGGREGATION.createInAppTutorialTab(folder);
			DocWriter item = TutorialType.AGGREGATION.findTab();
			TutorialTab tab = (TutorialTab) item.getTabControl();
			// The script returns -1 until the page's $ function exists, so the loop waits for that
			// to load as well as for the five list items; SWT returns JavaScript numbers as
			// Double.
			pumpUntil(display, () -> Double.valueOf(5).equals(tab.browser.evaluate(
					"return typeof $ == 'function' ? $('#steps li').length : -1;")));
			assertEquals("Aggregation Editor", tab.browser.evaluate("return $('#title').text();"));

			// The tab's close button (as CTabFolder asks the folder before closing).
			assertFalse(folder.confirmClose(item));
			assertEquals(true, item.isDisposed());
			window.closeWindow();
		} finally {
			display.dispose();
		}
	}

	private static void pumpUntil(Display display, BooleanSupplier condition) {
		// Gives up after 20 seconds with an AssertionError.
		long end = System.currentTimeMillis() + 20_000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("Timed out");
			}
			if (!display.readAndDispatch()) {
				// When no event is waiting, a 50 ms timer wakes sleep, so the condition is polled
				// again even if nothing else happens.
				display.timerExec(50, () -> {
				});
				display.sleep();
			}
		}
	}
}
