/*
 * Drives the activation wizard on a real SWT display, step by step as a user would. A static setup
 * points the settings folder, the licence server and the sign-in server at loopback HTTP servers
 * started by the *StandIn helpers, and adds a log writer that keeps every message. Each test then
 * opens a non-blocking WizardDialog over one shared main shell. It moves through the pages by
 * firing Selection events at buttons, radio buttons and links, and it runs the event loop with
 * pump or waitFor until the UI settles. A timer-driven watcher records and closes each modal box
 * the program opens, so the asserts can read its text afterwards.
 */
package t3.eldanex.gui.activation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Path;
import java.util.EnumSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import org.pmw.tinylog.Configuration;
import org.pmw.tinylog.Configurator;
import org.pmw.tinylog.LogEntry;
import org.pmw.tinylog.writers.LogEntryValue;
import org.pmw.tinylog.writers.Writer;

import com.sun.net.httpserver.HttpServer;

import app.eldanex.gui.AppWindow;
import app.utils.FeatureFlags2;
import app.utils.Platform2;
import standin.AccessManagerStandIn;
import standin.LicenseServerStandIn;
import standin.SignInStandIn;
import t3.common.account.AccountManager;
import t3.common.auth.PanelHost;
import t3.common.license.server.LicenseServerClient;
import t3.eldanex.gui.activation2.AccountLoginPage;
import t3.eldanex.gui.activation2.ActivationIntroPage;
import t3.eldanex.gui.activation2.EulaPage;
import t3.eldanex.gui.activation2.NoLicensePage;
import t3.eldanex.gui.activation2.ServiceManagerPage;
import t3.eldanex.gui.activation2.TroubleshootingPage;
import t3.utils.gui.wizard.DialogStyle;
import t3.utils.gui.wizard.WizardDialog;

/** The activation wizard as AppStartup opens it: EULA, service choice, access-manager refusal, legacy key import and browser sign-in. */
class ActivationWizardTest {

	/**
	 * Title of the legacy-licence import dialog. The message-box watcher skips a shell with this
	 * title, so that dialog stays open for malformedLegacyKeyIsRejected to find and fill.
	 */
	private static final String IMPORT_TITLE = "License Management - Import new license";

	@TempDir
	static Path home;
	/**
	 * Value of the home property before this class ran; tearDown puts it back only when there was
	 * one.
	 */
	private static String previousHome;
	private static HttpServer licenseServer;
	private static HttpServer accessManager;
	private static HttpServer signIn;
	/**
	 * A CopyOnWriteArrayList lets authorizeAddress iterate over the log while new entries are
	 * added, without a ConcurrentModificationException.
	 */
	private static final List<String> LOG = new CopyOnWriteArrayList<>();
	/** Collects the log, where the program writes the sign-in address when there is no browser. */
	private static final Writer LOG_WRITER = new Writer() {
		@Override
		public Set<LogEntryValue> getRequiredLogEntryValues() {
			// Only the message value is requested, so write has just the text to store;
			// String.valueOf turns a null message into "null".
			return EnumSet.of(LogEntryValue.MESSAGE);
		}

		@Override
		public void init(Configuration configuration) {
		}

		@Override
		public void write(LogEntry entry) {
			LOG.add(String.valueOf(entry.getMessage()));
		}

		@Override
		public void flush() {
		}

		@Override
		public void close() {
		}
	};
	/**
	 * One Display and one main shell serve every test: they are created once in setUp and disposed
	 * once in tearDown.
	 */
	private static Display display;
	private static Shell mainShell;

	/** Texts of the message boxes the program showed, closed as a user would. */
	private final List<String> messages = new CopyOnWriteArrayList<>();
	private WizardDialog dialog;
	private ActivationWizard wizard;

	@BeforeAll
	static void setUp() throws Exception {
		previousHome = System.getProperty("mongoclient.home");
		System.setProperty("mongoclient.home", home.toString());
		// Port 0 lets the system choose free ports; the real ports are read back with getAddress
		// when the URLs are built.
		licenseServer = LicenseServerStandIn.start(0, false);
		accessManager = AccessManagerStandIn.start(0);
		signIn = SignInStandIn.start(0, true);
		System.setProperty(PanelHost.SERVER_PROPERTY, "http://127.0.0.1:" + signIn.getAddress().getPort());
		// The writer is added before any wizard runs, so the sign-in address that the program logs
		// is caught.
		Configurator.currentConfig().addWriter(LOG_WRITER).activate();
		// The licence client is given the versioned base path, while the sign-in property holds
		// only scheme, host and port.
		System.setProperty(LicenseServerClient.SERVER_PROPERTY, "http://127.0.0.1:" + licenseServer.getAddress().getPort() + "/v1");
		display = new Display();
		mainShell = new Shell(display);
		mainShell.setBounds(0, 0, 1000, 800);
		// The program creates its main window before it enforces the licence.
		AppWindow.create(mainShell);
	}

	@AfterAll
	static void tearDown() {
		mainShell.dispose();
		display.dispose();
		licenseServer.stop(0);
		accessManager.stop(0);
		signIn.stop(0);
		// Removing the writer and calling activate again returns logging to its earlier set of
		// writers.
		Configurator.currentConfig().removeWriter(LOG_WRITER).activate();
		System.clearProperty(LicenseServerClient.SERVER_PROPERTY);
		System.clearProperty(PanelHost.SERVER_PROPERTY);
		if (previousHome != null) {
			System.setProperty("mongoclient.home", previousHome);
		}
	}

	@AfterEach
	void closeWizard() {
		// getShell is null once the dialog has closed, and dialog is still null when a test failed
		// before openWizard; both cases skip close.
		if (dialog != null && dialog.getShell() != null) {
			dialog.close();
		}
		// Signing out stops an account signed in during one test from carrying over into the next
		// wizard.
		AccountManager.getInstance().logUserOut();
	}

	/** Opens the wizard the way AppStartup.showLoginDialog does, without blocking. */
	private void openWizard() {
		wizard = new ActivationWizard();
		dialog = new WizardDialog(mainShell, wizard, DialogStyle.NONE, Platform2.isWindows(), false, false, wizard);
		dialog.setSize(646, 394);
		// Without blocking, open returns at once, and the test thread runs the event loop itself
		// through pump. With blocking, open would not return until the dialog closed.
		dialog.setBlockOnOpen(false);
		dialog.open();
		// The watcher needs the wizard's shell, so it can start only after open has created it.
		watchMessageBoxes();
		// A condition that never holds turns pump into a fixed wait: here, 200 ms of dispatching
		// so the first page can lay out.
		pump(() -> false, 200);
	}

	/**
	 * Dispatches events until the condition holds or the time runs out. When the queue is empty, a
	 * 20 ms no-op timer is queued before sleep, so sleep wakes at least that often to check the
	 * clock and the condition again.
	 */
	private static void pump(BooleanSupplier until, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (!until.getAsBoolean() && System.currentTimeMillis() < end) {
			if (!display.readAndDispatch()) {
				display.timerExec(20, () -> { });
				display.sleep();
			}
		}
	}

	private static void waitFor(BooleanSupplier until, String what) {
		// The loop runs for at most 40 s and then asserts, so a timeout fails with the given
		// description instead of hanging.
		pump(until, 40_000);
		assertTrue(until.getAsBoolean(), what);
	}

	private static void click(Widget widget) {
		// notifyListeners calls the Selection listeners directly. It does not change the widget's
		// own selection state, which is why choose sets that state first.
		widget.notifyListeners(SWT.Selection, new Event());
	}

	private void press(int buttonId) {
		Button button = dialog.getButton(buttonId);
		// The enabled check keeps a test from passing by pressing a button the user could not
		// press.
		assertTrue(button.isEnabled(), "button " + buttonId + " enabled");
		click(button);
		pump(() -> false, 100);
	}

	private boolean nextEnabled() {
		return dialog.getButton(IDialogConstants.NEXT_ID).isEnabled();
	}

	@SuppressWarnings("unchecked")
	private static <T extends Control> T find(Control root, Class<T> type, Predicate<T> match) {
		if (type.isInstance(root) && match.test((T) root)) {
			return (T) root;
		}
		if (root instanceof Composite) {
			for (Control child : ((Composite) root).getChildren()) {
				T found = find(child, type, match);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Adds every control of the type, parent before children, to the given list and returns that
	 * list, so a caller can pass a fresh list inline.
	 */
	private static <T extends Control> List<T> findAll(Control root, Class<T> type, List<T> into) {
		if (type.isInstance(root)) {
			into.add(type.cast(root));
		}
		if (root instanceof Composite) {
			for (Control child : ((Composite) root).getChildren()) {
				findAll(child, type, into);
			}
		}
		return into;
	}

	private Control page() {
		// Searches made from this control see only the page now shown, not the controls of other
		// pages.
		return dialog.getCurrentPage().getControl();
	}

	/** Selects one radio button of a group as a click would: the other loses its selection first. */
	private void choose(String radioText, String otherText) {
		Button other = find(page(), Button.class, b -> b.getText().trim().equals(otherText));
		Button chosen = find(page(), Button.class, b -> b.getText().trim().equals(radioText));
		// Deselecting the other button and then selecting the chosen one gives the listeners the
		// same getSelection states they see on a real click in a radio group.
		other.setSelection(false);
		click(other);
		chosen.setSelection(true);
		click(chosen);
	}

	/**
	 * Watches for the program's modal message boxes (any shell but the main window, the wizard and the
	 * import dialog), records their title and text and closes them; it runs from the event loop, so
	 * it also runs inside the boxes' own loops.
	 */
	private void watchMessageBoxes() {
		// Captured once, so the watcher stops rescheduling itself after this wizard's shell is
		// disposed by closeWizard.
		Shell wizardShell = dialog.getShell();
		Predicate<Shell> isMessage = shell -> shell != mainShell && shell != wizardShell
				&& !IMPORT_TITLE.equals(shell.getText());
		// A one-element array lets the lambda refer to itself when it reschedules.
		Runnable[] watcher = new Runnable[1];
		watcher[0] = () -> {
			if (wizardShell.isDisposed()) {
				return;
			}
			// Rescheduling first keeps the 100 ms polling going even if handling a shell below
			// throws.
			display.timerExec(100, watcher[0]);
			for (Shell shell : display.getShells()) {
				if (!shell.isDisposed() && shell.isVisible() && isMessage.test(shell)) {
					StringBuilder text = new StringBuilder(shell.getText());
					// The box's title comes first, then the text of its labels, links and styled
					// texts, one per line, so the asserts can search the whole box with contains.
					findAll(shell, Label.class, new ArrayList<>()).forEach(l -> text.append('\n').append(l.getText()));
					findAll(shell, Link.class, new ArrayList<>()).forEach(l -> text.append('\n').append(l.getText()));
					findAll(shell, StyledText.class, new ArrayList<>()).forEach(l -> text.append('\n').append(l.getText()));
					messages.add(text.toString());
					shell.close();
				}
			}
		};
		display.timerExec(100, watcher[0]);
	}

	private void acceptEulaAndGoOn() {
		assertInstanceOf(EulaPage.class, dialog.getCurrentPage());
		choose("I agree", "I don't agree");
		assertTrue(nextEnabled());
		press(IDialogConstants.NEXT_ID);
	}

	@Test
	void eulaMustBeAcceptedBeforeTheServiceChoice() {
		openWizard();

		// A fresh settings folder starts on the EULA page, with Next and Finish closed.
		assertInstanceOf(EulaPage.class, dialog.getCurrentPage());
		assertFalse(nextEnabled());
		assertFalse(dialog.getButton(IDialogConstants.FINISH_ID).isEnabled());
		choose("I don't agree", "I agree");
		assertFalse(nextEnabled());

		acceptEulaAndGoOn();
		assertInstanceOf(ActivationIntroPage.class, dialog.getCurrentPage());
		assertFalse(wizard.canFinish());

		// The access-manager flag is on, so the licence-manager/access-manager choice comes next.
		press(IDialogConstants.NEXT_ID);
		assertInstanceOf(ServiceManagerPage.class, dialog.getCurrentPage());
		assertTrue(nextEnabled());
		assertFalse(dialog.getButton(IDialogConstants.FINISH_ID).isEnabled());
	}

	@Test
	void accessManagerSignInIsRefused() {
		openWizard();
		acceptEulaAndGoOn();
		press(IDialogConstants.NEXT_ID);
		assertInstanceOf(ServiceManagerPage.class, dialog.getCurrentPage());

		choose("Enable Access Manager", "Enable License Manager");
		// The page's first Text is the endpoint field, enabled once Access Manager is chosen.
		Text endpoint = find(page(), Text.class, t -> true);
		assertTrue(endpoint.isEnabled());
		String address = "http://127.0.0.1:" + accessManager.getAddress().getPort();
		// An address without a scheme is not taken.
		endpoint.setText("127.0.0.1:" + accessManager.getAddress().getPort());
		assertFalse(nextEnabled());
		endpoint.setText(address);
		assertTrue(nextEnabled());

		press(IDialogConstants.NEXT_ID);
		assertInstanceOf(AccountLoginPage.class, dialog.getCurrentPage());

		// The sign-in goes to the access-manager stand-in, which refuses: the program says so.
		waitFor(() -> !messages.isEmpty(), "an authentication error is shown");
		// A further 500 ms of dispatching gives a second box the chance to appear, so the count of
		// one below is meaningful.
		pump(() -> false, 500);
		assertEquals(1, messages.size(), messages.toString());
		assertTrue(messages.get(0).contains("Error During Authentication"), messages.get(0));
		assertTrue(messages.get(0).contains("Forbidden"), messages.get(0));

		// The wizard stays on the sign-in page: nothing to finish, no licence.
		assertInstanceOf(AccountLoginPage.class, dialog.getCurrentPage());
		assertFalse(wizard.canFinish());
		assertFalse(dialog.getButton(IDialogConstants.FINISH_ID).isEnabled());
		assertTrue(FeatureFlags2.current().isNone());
		assertFalse(FeatureFlags2.isActivationComplete());
	}

	@Test
	void malformedLegacyKeyIsRejected() {
		openWizard();
		acceptEulaAndGoOn();
		// A Link's text holds its anchor markup, so the match is by substring.
		click(find(page(), Link.class, l -> l.getText().contains("Troubleshooting options")));
		pump(() -> false, 100);
		assertInstanceOf(TroubleshootingPage.class, dialog.getCurrentPage());

		// The timer code writes these arrays and the test thread reads them after the import
		// dialog returns: index 0 holds the result of the first Submit, index 1 the second.
		boolean[] stayedOpen = new boolean[2];
		Runnable[] importer = new Runnable[1];
		// The import dialog opens inside the link click below and runs its own modal loop; this
		// timer fires inside that loop and polls every 100 ms until the dialog is there.
		importer[0] = () -> {
			Shell importShell = null;
			for (Shell shell : display.getShells()) {
				if (!shell.isDisposed() && shell.getText().equals(IMPORT_TITLE)) {
					importShell = shell;
				}
			}
			if (importShell == null) {
				display.timerExec(100, importer[0]);
				return;
			}
			// The dialog's four Text fields in widget order get two name parts, an e-mail and a
			// licence block, in that order.
			List<Text> fields = findAll(importShell, Text.class, new ArrayList<>());
			fields.get(0).setText("Ada");
			fields.get(1).setText("Lovelace");
			// The first Submit carries a malformed e-mail, so the first error expected is the
			// e-mail check.
			fields.get(2).setText("not-an-address");
			fields.get(3).setText("---- BEGIN LICENSE ----\nbm90IGEga2V5\n---- END LICENSE ----");
			Shell shell = importShell;
			Button submit = find(shell, Button.class, b -> b.getText().equals("Submit"));
			// Each press shows the program's error box (closed by the watcher) and keeps the dialog open.
			click(submit);
			stayedOpen[0] = !shell.isDisposed();
			// With a well-formed e-mail, the second Submit gets past that check to the key, whose
			// error mentions corruption.
			fields.get(2).setText("ada@example.com");
			click(submit);
			stayedOpen[1] = !shell.isDisposed();
			// Cancel closes the dialog, which lets the link's click handler return to the test.
			click(find(shell, Button.class, b -> b.getText().equals(IDialogConstants.CANCEL_LABEL)));
		};
		display.timerExec(100, importer[0]);

		// The page's own link opens the import dialog; it returns when the dialog is cancelled.
		click(find(page(), Link.class, l -> l.getText().contains("using a legacy license")));

		// Both presses must leave the dialog open, and the watcher must have recorded exactly two
		// boxes, the e-mail error first.
		assertTrue(stayedOpen[0] && stayedOpen[1]);
		assertEquals(2, messages.size(), messages.toString());
		assertTrue(messages.get(0).startsWith("Error") && messages.get(0).contains("valid email address"), messages.get(0));
		assertTrue(messages.get(1).contains("corrupted"), messages.get(1));
		assertInstanceOf(TroubleshootingPage.class, dialog.getCurrentPage());
		assertFalse(wizard.canFinish());
		assertTrue(FeatureFlags2.current().isNone());
	}

	private static String authorizeAddress() {
		// Finds the first log message with a loopback authorize URL and a query string. \S+ stops
		// at whitespace, so text that follows in the message is not taken. Returns null until the
		// program has logged such a URL.
		Pattern pattern = Pattern.compile("(http://127\\.0\\.0\\.1:\\d+/authorize\\?\\S+)");
		for (String message : LOG) {
			Matcher matcher = pattern.matcher(message);
			if (matcher.find()) {
				return matcher.group(1);
			}
		}
		return null;
	}

	@Test
	void browserSignInEndsOnTheNoLicencePage() throws Exception {
		openWizard();
		acceptEulaAndGoOn();
		press(IDialogConstants.NEXT_ID);
		choose("Enable License Manager", "Enable Access Manager");
		// Cleared before Next, so the only authorize URL in the log comes from this sign-in.
		LOG.clear();
		press(IDialogConstants.NEXT_ID);
		assertInstanceOf(AccountLoginPage.class, dialog.getCurrentPage());

		// The page starts the browser sign-in; the test opens the address as the browser would.
		waitFor(() -> authorizeAddress() != null, "the sign-in address is handed to the browser");
		// Following redirects lets the request travel from the sign-in server on to the program's
		// callback, as a browser would. A 200 means the last hop answered OK.
		HttpClient browser = HttpClient.newBuilder().followRedirects(HttpClient.Redirect.NORMAL).build();
		HttpResponse<String> callback = browser.send(HttpRequest.newBuilder(URI.create(authorizeAddress())).build(),
				HttpResponse.BodyHandlers.ofString());
		assertEquals(200, callback.statusCode(), callback.body());

		// Signed in, but the licence server refuses: the wizard ends on its no-licence page.
		waitFor(() -> dialog.getCurrentPage() instanceof NoLicensePage, "the no-licence page is shown");
		assertFalse(wizard.canFinish());
		assertFalse(dialog.getButton(IDialogConstants.FINISH_ID).isEnabled());
		assertFalse(nextEnabled());
		assertTrue(FeatureFlags2.current().isNone());
	}
}
