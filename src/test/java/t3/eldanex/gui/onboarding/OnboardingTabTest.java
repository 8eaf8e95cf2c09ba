/*
 * Drives the quickstart tab that AppWindow opens when no tab is open, through its Browser page.
 * Tests run the page's own script functions with evaluate and watch the navigation addresses the
 * page sends to the tab with a LocationListener, so each step is confirmed before the next one
 * runs. Some tests also replay the start's master-password question through
 * AppStartup.openKeyStore, which a timer answers. Global state (AppPreferences key store type,
 * PasswordVault current key, the registered ConnectionRegistry) is changed by the tests and reset
 * in their finally blocks.
 */
package t3.eldanex.gui.onboarding;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import de.bwaldvogel.mongo.MongoServer;

import app.eldanex.gui.AppWindow;
import app.utils.AppPaths;
import app.utils.connman.ConnectionInfo;
import app.utils.connman.ConnectionRegistry;
import app.utils.gui.dialogs.CredentialsDialog;
import standin.MongoStandIn;
import t3.eldanex.mongodb.app.AppStartup;
import t3.utils.ad.store.AiSettings;
import t3.utils.ad.store.InMemoryJsonSettingsBackend;
import t3.utils.ai.PasswordVault;
import t3.utils.connman.ai.AiProviderSettings;
import t3.utils.connman.ai.AzureAiConfig;
import t3.utils.store.AppPreferences;
import t3.utils.swt.tabs.ViewTabFolder;
import t3.utils.vault.KeyStoreType;

/** The quickstart tab as the window shows it when no tab is open, with its page in the browser. */
class OnboardingTabTest {

	/**
	 * A new Display is created and disposed around each test, so no widget outlives its test.
	 */
	private Display display;

	@BeforeEach
	void createDisplay() {
		display = new Display();
	}

	@AfterEach
	void disposeDisplay() {
		display.dispose();
	}

	/** Builds and opens the window in the order AppStartup.run() does once the licence check has passed. */
	private AppWindow openWindow() {
		AppWindow window = AppWindow.create(new Shell(display, SWT.CLOSE | SWT.TITLE | SWT.MIN | SWT.MAX | SWT.RESIZE));
		window.initialize();
		window.loadLayout();
		window.show();
		return window;
	}

	/**
	 * Fails after 30 seconds. When no event is waiting, the thread sleeps 10 ms instead of
	 * blocking, so a condition that changes without any UI event is still seen. An interrupt is
	 * kept as the thread's flag rather than ending the wait.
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
					Thread.currentThread().interrupt();
				}
			}
		}
	}

	private static Browser browserOf(OnboardingTab tab) {
		// The first Browser child of the tab; orElseThrow fails the test when the tab has none.
		return (Browser) Arrays.stream(tab.getChildren()).filter(Browser.class::isInstance).findFirst().orElseThrow();
	}

	/** The page is loaded once the tab's first script has numbered its steps. */
	private Browser loadedPage(AppWindow window) {
		// assertInstanceOf both checks that the first tab holds an OnboardingTab and returns it
		// cast.
		ViewTabFolder folder = window.getTabFolder().getViewTabFolder();
		OnboardingTab tab = assertInstanceOf(OnboardingTab.class, folder.getItem(0).getControl());
		Browser browser = browserOf(tab);
		// The script returns '' until the step number exists, so the comparison is false rather
		// than failing while the page is still loading.
		waitFor(() -> "Step 1 of 4".equals(browser.evaluate(
				"var n = document.querySelector('#step1 .number'); return n ? n.textContent : '';")));
		return browser;
	}

	@Test
	void emptyWindowShowsQuickstartPageAtItsFirstStep() {
		// Cleared first so the page starts at the welcome step whatever an earlier test left.
		AppPreferences.getInstance().setHasFinishedOnboarding(false);
		AppWindow window = openWindow();
		Browser browser = loadedPage(window);

		// First run: the page starts at the welcome step; once the tab goes, onboarding counts as done.
		assertEquals(0.0, browser.evaluate("return current;"));
		// Disposing the tab's control is what ends the onboarding here; isOnboardingFinished is
		// checked right after.
		window.getTabFolder().getViewTabFolder().getItem(0).getControl().dispose();
		assertTrue(window.isOnboardingFinished());
		window.closeWindow();
	}

	@Test
	void aLoadedLineThatIsNoConnectionStringIsLeftOut() {
		AppWindow window = openWindow();
		OnboardingTab tab = (OnboardingTab) loadedPage(window).getParent();
		// Two lines: the first is not a connection string and is dropped, so exactly one
		// connection is kept.
		tab.importConnections("not-a-uri here\nmongodb://127.0.0.1:27017");
		assertEquals(1, tab.importedConnections.size());
		StringBuilder script = new StringBuilder();
		tab.appendImportedConnections(script);
		assertTrue(script.toString().startsWith("updateImportedConnections([{guid:"));
		window.closeWindow();
	}

	/** The first password box of a dialog's controls. */
	private static Text passwordBox(Composite parent) {
		for (Control c : parent.getChildren()) {
			// Searches depth first: a Text with the SWT.PASSWORD style bit is taken; any other
			// Composite is searched in turn.
			Text found = c instanceof Text t && (t.getStyle() & SWT.PASSWORD) != 0 ? t : c instanceof Composite k ? passwordBox(k) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The start's master-password question, answered in turn (then cancelled); the answers it did not ask for. */
	private List<String> openKeyStore(ConnectionRegistry connections, String... typed) {
		// A mutable copy, because the timer removes each answer as it types it.
		List<String> answers = new java.util.ArrayList<>(List.of(typed));
		// An array so that the anonymous Runnable can read a flag that this method clears later.
		boolean[] started = { true };
		// Every 50 ms the timer looks for a password dialog: with answers left it types the next
		// one and presses the default button; with none left it closes the dialog, which counts as
		// cancelling. It re-arms itself while started is true.
		display.timerExec(50, new Runnable() {
			@Override
			public void run() {
				for (Shell shell : display.getShells()) {
					if (shell.getData() instanceof CredentialsDialog && passwordBox(shell) != null && answers.isEmpty()) {
						shell.close();
					} else if (shell.getData() instanceof CredentialsDialog && passwordBox(shell) != null) {
						passwordBox(shell).setText(answers.remove(0));
						shell.getDefaultButton().notifyListeners(SWT.Selection, new Event());
					}
				}
				if (started[0]) {
					display.timerExec(50, this);
				}
			}
		});
		// The timer answers the dialogs while this call runs; clearing started afterwards stops
		// the timer from re-arming.
		AppStartup.openKeyStore(new Shell(display), connections);
		started[0] = false;
		// The answers left over; an empty list means every answer was asked for, so a wrong one
		// was refused and asked again.
		return answers;
	}

	@Test
	void aStartUnderTheMasterPasswordStoreAsksForItReadsTheSavedPasswordsAndThePageShowsTheStore(@TempDir Path dir) {
		// The current key is saved here and put back in finally, so later tests see the key they
		// had.
		PasswordVault previous = PasswordVault.getCurrent();
		try {
			// Saved under the master password "pw", as the page's Finish leaves them.
			PasswordVault.setCurrent(PasswordVault.fromPassword("pw".toCharArray()));
			AppPreferences.getInstance().setKeyStoreType(KeyStoreType.PrivateKeyStore);
			ConnectionInfo info = ConnectionInfo.standalone("C1", "127.0.0.1", 27017);
			info.setPassword("s3cret");
			// Writing through a separate registry puts the connection and its encrypted password
			// in the file only, like an earlier session.
			new ConnectionRegistry(dir.resolve("connections.json")).addConnection(info);

			// The restart: no key in memory, the connections read again; after the licence check the start asks for the
			// master password until it reads them (a wrong one first).
			PasswordVault.lock();
			ConnectionRegistry restarted = new ConnectionRegistry(dir.resolve("connections.json"));
			// Registered globally, so the check through ConnectionRegistry.getInstance below sees
			// the same object.
			ConnectionRegistry.register(restarted);
			// "wrong" must be refused and "pw" accepted; only then are both answers used up.
			List<String> answers = openKeyStore(restarted, "wrong", "pw");
			assertTrue(answers.isEmpty());
			assertEquals("s3cret", restarted.findConnection(info.getId()).getPassword().getValue());
			// and the running program has it too, without a restart
			assertEquals("s3cret", ConnectionRegistry.getInstance().findConnection(info.getId()).getPassword().getValue());

			AppWindow window = openWindow();
			// evaluate returns the checkbox state as a Boolean, so it is compared with true.
			assertEquals(true, loadedPage(window).evaluate("return document.getElementById('privateStore').checked;"));
			window.closeWindow();
		} finally {
			AppPreferences.getInstance().setKeyStoreType(KeyStoreType.DefaultKeyStore);
			PasswordVault.setCurrent(previous);
			ConnectionRegistry.register(null);
		}
	}

	@Test
	void importConfirmedOnThePageIsSavedUnderTheChosenKeyStoreAndConnected(@TempDir Path dir) throws Exception {
		// Port 0 picks a free port; the second parsed connection points at port 1, where nothing
		// listens.
		MongoServer server = MongoStandIn.start(0);
		ConnectionRegistry registry = new ConnectionRegistry(dir.resolve("connections.json"));
		ConnectionRegistry.register(registry);
		try {
			AppWindow window = openWindow();
			Browser browser = loadedPage(window);
			OnboardingTab tab = (OnboardingTab) browser.getParent();
			int port = server.getLocalAddress().getPort();
			// parseConnections yields pairs whose key is the ConnectionInfo; only those are kept.
			List<ConnectionInfo> parsed = registry.parseConnections("mongodb://127.0.0.1:" + port + "/\nmongodb://127.0.0.1:1/")
					.stream().map(p -> p.getKey()).toList();
			// What the page's "Load from file..." adds once the file is read.
			tab.importedConnections.addAll(parsed);
			StringBuilder script = new StringBuilder();
			tab.appendImportedConnections(script);
			// The built script calls updateImportedConnections, so the page lists both
			// connections.
			browser.evaluate(script.toString());

			// The user keeps only the first connection, picks a master password and finishes; each
			// click's address reaches the tab before the next click.
			List<String> sent = new java.util.concurrent.CopyOnWriteArrayList<>();
			browser.addLocationListener(org.eclipse.swt.browser.LocationListener.changingAdapter(e -> sent.add(e.location)));
			// Unchecks the second connection's box, so confirmImports keeps only the first.
			browser.evaluate("document.querySelectorAll('#imported input')[1].checked = false; confirmImports();");
			waitFor(() -> sent.size() == 1);
			browser.evaluate("showStep(3); document.getElementById('privateStore').checked = true;"
					+ "document.getElementById('password').value = 'pw';"
					+ "document.getElementById('password2').value = 'pw'; chooseKeyStore();");
			waitFor(() -> sent.size() == 2);
			browser.evaluate("finish();");

			ConnectionInfo kept = parsed.get(0);
			// Saving runs after finish returns, so the test waits for the kept connection to
			// appear in the registry.
			waitFor(() -> registry.getConnection(kept.getId()) != null);
			// A fresh registry on the same file shows what was written: one connection, renamed
			// with the import suffix.
			ConnectionRegistry reread = new ConnectionRegistry(registry.getFile());
			assertEquals(1, reread.getConnections().size());
			assertTrue(reread.getConnections().get(0).getName().contains(" - imported on "));
			assertEquals(KeyStoreType.PrivateKeyStore, PasswordVault.getCurrent().getKeyStoreType());
			assertEquals(PasswordVault.fromPassword("pw".toCharArray()), PasswordVault.getCurrent());
			// The chosen store type is written to the preferences file, not only held in memory.
			assertTrue(Files.readString(AppPaths.resolve("preferences.json")).contains("\"PrivateKeyStore\""));
			// At the next start, with no password saved under it, a wrong master password is refused.
			PasswordVault.lock();
			// At this start no password is saved under the key store, yet "wrong" is still
			// refused: both answers are used.
			assertTrue(openKeyStore(new ConnectionRegistry(registry.getFile()), "wrong", "pw").isEmpty());
			assertEquals(PasswordVault.fromPassword("pw".toCharArray()), PasswordVault.getCurrent());
			// "Connect when finished": the connection shows in the tree; then the user closes the tab.
			waitFor(() -> window.getConnectionSelection().getDatabaseNodes().size() == 1);
			// close(true) returns true when the tab closed, after which its control is disposed.
			assertTrue(tab.getTabItem().close(true));
			assertTrue(tab.isDisposed());
			window.closeWindow();
		} finally {
			AppPreferences.getInstance().setKeyStoreType(KeyStoreType.DefaultKeyStore);
			registry.closeAll();
			server.shutdownNow();
		}
	}

	@Test
	void afterTheMasterPasswordIsCancelledThePageShowsTheStoreInForceAndSwitchesToTheDefaultOne(@TempDir Path dir) {
		// AiSettings is given an InMemoryJsonSettingsBackend before any AI key is set in this
		// test.
		AiSettings.initialize(new InMemoryJsonSettingsBackend());
		try {
			// A connection password and an AI key saved under the master password "pw".
			PasswordVault master = PasswordVault.fromPassword("pw".toCharArray());
			PasswordVault.setCurrent(master);
			ConnectionInfo info = ConnectionInfo.standalone("C1", "127.0.0.1", 27017);
			info.setPassword("s3cret");
			new ConnectionRegistry(dir.resolve("connections.json")).addConnection(info);
			AiProviderSettings openAi = new AiProviderSettings();
			openAi.setPassword("sk-pw");
			AiSettings.getInstance().setOpenAiSettings(openAi);
			// The start's question cancelled: the cryptographic store recorded, the default key in memory.
			AppPreferences.getInstance().setKeyStoreType(KeyStoreType.PrivateKeyStore);
			// With the store type PrivateKeyStore but no key unlocked, the window opens as after a
			// cancelled question.
			PasswordVault.lock();
			ConnectionRegistry.register(new ConnectionRegistry(dir.resolve("connections.json")));
			AppWindow window = openWindow();
			Browser browser = loadedPage(window);
			assertEquals(true, browser.evaluate("return document.getElementById('privateStore').checked;"));

			List<String> sent = new java.util.concurrent.CopyOnWriteArrayList<>();
			browser.addLocationListener(org.eclipse.swt.browser.LocationListener.changingAdapter(e -> sent.add(e.location)));
			// Choosing the default store sends one address; finish sends the second.
			browser.evaluate("showStep(3); document.getElementById('defaultStore').checked = true; chooseKeyStore();");
			waitFor(() -> sent.size() == 1);
			browser.evaluate("finish();");
			waitFor(() -> sent.size() == 2);
			assertEquals(KeyStoreType.DefaultKeyStore, AppPreferences.getInstance().getKeyStoreType());
			// The key it cannot read is kept as saved.
			assertEquals(openAi.getApiKey(), AiSettings.getInstance().getOpenAiSettings().getApiKey());

			// Cryptographic chosen instead with the same master password, at a start where the question was cancelled
			// and an Azure and a Claude key typed (under the default key): every password is read under it afterwards.
			AppPreferences.getInstance().setKeyStoreType(KeyStoreType.PrivateKeyStore);
			AzureAiConfig azure = new AzureAiConfig();
			azure.setPassword("az-typed");
			AiSettings.getInstance().setAzureAiSettings(azure);
			AiProviderSettings claude = new AiProviderSettings();
			claude.setPassword("cl-typed");
			AiSettings.getInstance().setClaudeAiSettings(claude);
			browser.evaluate("showStep(3); document.getElementById('privateStore').checked = true;"
					+ "document.getElementById('password').value = 'pw';"
					+ "document.getElementById('password2').value = 'pw'; chooseKeyStore();");
			// The counts continue from the first round, so 3 and 4 are this round's choice and
			// finish.
			waitFor(() -> sent.size() == 3);
			browser.evaluate("finish();");
			waitFor(() -> sent.size() == 4);
			assertEquals(master, PasswordVault.getCurrent());
			assertEquals(KeyStoreType.PrivateKeyStore, AppPreferences.getInstance().getKeyStoreType());
			// A registry read again from the file shows that every saved password can now be read.
			ConnectionRegistry restarted = new ConnectionRegistry(dir.resolve("connections.json"));
			assertFalse(restarted.hasUnreadPasswords());
			assertEquals("s3cret", restarted.findConnection(info.getId()).getPassword().getValue());
			// and the running program has it too, without a restart
			assertEquals("s3cret", ConnectionRegistry.getInstance().findConnection(info.getId()).getPassword().getValue());
			// useChars passes the decrypted characters to the callback; all three keys must read
			// back as typed.
			AiSettings.getInstance().getOpenAiSettings().getApiKey().useChars(chars -> assertEquals("sk-pw", new String(chars)));
			AiSettings.getInstance().getAzureAiSettings().getApiKey().useChars(chars -> assertEquals("az-typed", new String(chars)));
			AiSettings.getInstance().getClaudeAiSettings().getApiKey().useChars(chars -> assertEquals("cl-typed", new String(chars)));
			window.closeWindow();
		} finally {
			AppPreferences.getInstance().setKeyStoreType(KeyStoreType.DefaultKeyStore);
			// Locked in finally so no later test starts with this master key.
			PasswordVault.lock();
			ConnectionRegistry.register(null);
		}
	}
}
