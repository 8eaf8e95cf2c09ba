/*
 * Drives account sign-in end to end over HTTP. A sign-in server and a licence server are started
 * on free ports before all tests and wired in through system properties, and the program's home is
 * pointed at a temporary folder. A tinylog writer copies every message into LOG, where
 * authorizeAddress finds the program's authorize address. The test then plays the browser with
 * HttpClient. LOG is cleared before each test and the account is signed out after it, so no test
 * starts signed in.
 */
package t3.common.account;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Path;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.pmw.tinylog.Configuration;
import org.pmw.tinylog.Configurator;
import org.pmw.tinylog.LogEntry;
import org.pmw.tinylog.writers.LogEntryValue;
import org.pmw.tinylog.writers.Writer;

import com.sun.net.httpserver.HttpServer;

import app.utils.FeatureFlags2;
import standin.LicenseServerStandIn;
import standin.SignInStandIn;
import t3.common.auth.ActivationSession;
import t3.common.auth.PanelHost;
import t3.common.license.server.LicenseServerClient;
import t3.common.license.server.LicenseServerException;

/** Account sign-in (browser callback and typed activation code) against the sign-in stand-in, then the licence request the licence-server stand-in refuses. */
class AccountSignInTest {

	@TempDir
	static Path home;
	/**
	 * Kept so stopStandIns can restore the home property when one was set before the tests.
	 */
	private static String previousHome;

	private static HttpServer signIn;
	private static HttpServer licenseServer;
	/**
	 * Following redirects makes each send end on the page a browser would show after the sign-in
	 * redirects.
	 */
	private static final HttpClient BROWSER = HttpClient.newBuilder().followRedirects(HttpClient.Redirect.NORMAL).build();
	/**
	 * Copy-on-write because messages may be added from other threads while authorizeAddress
	 * iterates.
	 */
	private static final List<String> LOG = new CopyOnWriteArrayList<>();
	private static final Writer LOG_WRITER = new Writer() {
		@Override
		public Set<LogEntryValue> getRequiredLogEntryValues() {
			// Only the message is requested, since write reads nothing else.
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

	@BeforeAll
	static void startStandIns() throws IOException {
		previousHome = System.getProperty("mongoclient.home");
		System.setProperty("mongoclient.home", home.toString());
		// Port 0 lets the OS choose a free port, which is read back from each server's address for
		// the properties below.
		signIn = SignInStandIn.start(0);
		licenseServer = LicenseServerStandIn.start(0, false);
		System.setProperty(PanelHost.SERVER_PROPERTY, "http://127.0.0.1:" + signIn.getAddress().getPort());
		System.setProperty(LicenseServerClient.SERVER_PROPERTY, "http://127.0.0.1:" + licenseServer.getAddress().getPort() + "/v1");
		// activate applies the added writer; stopStandIns removes it and activates again.
		Configurator.currentConfig().addWriter(LOG_WRITER).activate();
	}

	@AfterAll
	static void stopStandIns() {
		Configurator.currentConfig().removeWriter(LOG_WRITER).activate();
		signIn.stop(0);
		licenseServer.stop(0);
		System.clearProperty(PanelHost.SERVER_PROPERTY);
		System.clearProperty(LicenseServerClient.SERVER_PROPERTY);
		if (previousHome != null) {
			System.setProperty("mongoclient.home", previousHome);
		}
	}

	@BeforeEach
	void clearLog() {
		LOG.clear();
	}

	@AfterEach
	void signOut() {
		// AccountManager is a singleton, so signing out after every test keeps a sign-in from
		// carrying into the next one.
		AccountManager.getInstance().logUserOut();
	}

	/** The address the program hands the browser; with no browser on this machine it writes it to the log. */
	private static String authorizeAddress() {
		// Takes the first logged loopback /authorize address with a query; \S+ ends it at the next
		// whitespace in the message.
		Pattern pattern = Pattern.compile("(http://127\\.0\\.0\\.1:\\d+/authorize\\?\\S+)");
		for (String message : LOG) {
			Matcher matcher = pattern.matcher(message);
			if (matcher.find()) {
				return matcher.group(1);
			}
		}
		throw new AssertionError("No sign-in address in the log: " + LOG);
	}

	/** Opens the sign-in address as a browser would and returns the provider's "signed in" page. */
	private static String openSignInPage() throws Exception {
		HttpResponse<String> page = BROWSER.send(HttpRequest.newBuilder(URI.create(authorizeAddress())).build(),
				HttpResponse.BodyHandlers.ofString());
		assertEquals(200, page.statusCode(), page.body());
		return page.body();
	}

	private static String element(String html, String regex) {
		Matcher matcher = Pattern.compile(regex).matcher(html);
		assertTrue(matcher.find(), html);
		// Undoes HTML's &amp; escaping so the link's query string can be sent as it is.
		return matcher.group(1).replace("&amp;", "&");
	}

	@Test
	void browserSignInCompletesButTheLicenceServerRefuses() throws Exception {
		// loginAsync must start before the page is opened, because it logs the address that
		// openSignInPage reads.
		CompletableFuture<?> signedIn = AccountManager.getInstance().loginAsync(new ActivationSession());
		String page = openSignInPage();

		// "Continue in the program" takes the browser to the program's local callback.
		String continueLink = element(page, "<a id=\"continue\" href=\"([^\"]+)\"");
		HttpResponse<String> callback = BROWSER.send(HttpRequest.newBuilder(URI.create(continueLink)).build(),
				HttpResponse.BodyHandlers.ofString());
		assertEquals(200, callback.statusCode(), callback.body());
		assertTrue(callback.body().contains(SignInStandIn.EMAIL), callback.body());

		AccountDetails account = (AccountDetails) signedIn.get(30, TimeUnit.SECONDS);
		assertEquals(SignInStandIn.EMAIL, account.getEmail());
		assertEquals(SignInStandIn.EMAIL, AccountManager.getInstance().getCurrentUserEmail());
		assertNotNull(AccountManager.getInstance().getAccessToken());

		// Signing in grants nothing: the usage token comes from the licence server, which refuses.
		LicenseServerException refused = assertThrows(LicenseServerException.class,
				() -> new LicenseServerClient().fetchToken(0));
		assertEquals(403, refused.getStatusCode());
		assertFalse(FeatureFlags2.isActivationComplete());
	}

	@Test
	void typedActivationCodeSignsIn() throws Exception {
		ActivationSession session = new ActivationSession();
		// A code entered before loginAsync has taken the session fails with IllegalStateException,
		// wrapped in ExecutionException by the future.
		ExecutionException early = assertThrows(ExecutionException.class,
				() -> session.activateWithCode("early").get(5, TimeUnit.SECONDS));
		assertInstanceOf(IllegalStateException.class, early.getCause());

		CompletableFuture<?> signedIn = AccountManager.getInstance().loginAsync(session);
		ExecutionException blank = assertThrows(ExecutionException.class,
				() -> session.activateWithCode(" ").get(5, TimeUnit.SECONDS));
		// Once sign-in is under way, a blank code fails with IllegalArgumentException instead.
		assertInstanceOf(IllegalArgumentException.class, blank.getCause());

		String page = openSignInPage();
		// The code is read from the page's pre element with id code.
		String code = element(page, "<pre id=\"code\">([^<]+)</pre>");
		// A mistyped code is refused by the provider, and the sign-in still takes the right one.
		ExecutionException wrong = assertThrows(ExecutionException.class,
				() -> session.activateWithCode("not-" + code).get(30, TimeUnit.SECONDS));
		assertInstanceOf(IOException.class, wrong.getCause());
		// After the wrong code's IOException the sign-in future must still be pending, so one
		// mistake does not end the sign-in.
		assertFalse(signedIn.isDone());

		session.activateWithCode(code).get(30, TimeUnit.SECONDS);
		AccountDetails account = (AccountDetails) signedIn.get(30, TimeUnit.SECONDS);
		assertEquals(SignInStandIn.EMAIL, account.getEmail());
		assertTrue(AccountManager.getInstance().isLoggedIn());
		// The code did the sign-in, so the program's local callback no longer listens.
		URI callback = URI.create(element(page, "<a id=\"continue\" href=\"([^\"]+)\""));
		assertThrows(IOException.class, () -> BROWSER.send(HttpRequest.newBuilder(callback).build(), HttpResponse.BodyHandlers.ofString()));
	}
}
