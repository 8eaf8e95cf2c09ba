/*
 * Runs the launcher's main method on a daemon thread named main, pointed at a temporary home
 * folder and a local licence server. It then polls that thread's Display until a visible
 * WizardDialog appears. Each poll runs on the UI thread through syncExec and records the wizard's
 * current page and whether the main window's shell was visible. The test passes only if startup
 * threw nothing, the wizard opened on its EULA page, the main window stayed hidden and no licence
 * type was set.
 */
package t3.eldanex.mongodb.app;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

import app.eldanex.gui.AppWindow;
import app.utils.FeatureFlags2;
import standin.LicenseServerStandIn;
import t3.common.license.server.LicenseServerClient;
import t3.eldanex.gui.activation2.EulaPage;
import t3.utils.gui.wizard.WizardDialog;

/** The README's start: the launcher runs AppStartup, which without a licence stops at the activation wizard. */
class LauncherTest {

	@TempDir
	static Path home;

	@Test
	void startWithoutLicenceStopsAtTheActivationWizard() throws Exception {
		System.setProperty("mongoclient.home", home.toString());
		// Port 0 lets the system choose a free port. The client is then pointed at the port
		// actually bound.
		HttpServer licenceServer = LicenseServerStandIn.start(0, false);
		System.setProperty(LicenseServerClient.SERVER_PROPERTY, "http://127.0.0.1:" + licenceServer.getAddress().getPort() + "/v1");
		AtomicReference<Throwable> failure = new AtomicReference<>();
		Thread start = new Thread(() -> {
			try {
				MongoClientLauncher.main(new String[0]);
			} catch (Throwable e) {
				failure.set(e);
			}
		}, "main");
		// As a daemon, the thread does not keep the JVM alive if the wizard is never closed.
		start.setDaemon(true);
		start.start();

		AtomicReference<IWizardPage> page = new AtomicReference<>();
		AtomicReference<Boolean> windowShown = new AtomicReference<>();
		long deadline = System.currentTimeMillis() + 60_000;
		// Stops at the first page seen, after 60 seconds, or as soon as the startup thread records
		// a failure.
		while (page.get() == null && System.currentTimeMillis() < deadline && failure.get() == null) {
			Thread.sleep(200);
			Display display = Display.findDisplay(start);
			if (display == null) {
				continue;
			}
			try {
				display.syncExec(() -> {
					for (Shell shell : display.getShells()) {
						if (shell.getData() instanceof WizardDialog dialog && shell.isVisible()) {
							page.set(dialog.getCurrentPage());
							windowShown.set(AppWindow.getShell().isVisible());
						}
					}
				});
			} catch (RuntimeException stillStarting) {
				// the display is found before it can take work
			}
		}
		assertNull(failure.get());
		assertNotNull(page.get(), "the activation wizard did not open");
		assertTrue(page.get() instanceof EulaPage);
		assertFalse(windowShown.get(), "the main window showed before the licence check");
		assertTrue(FeatureFlags2.getLicenseType().isNone());
		licenceServer.stop(0);
	}
}
