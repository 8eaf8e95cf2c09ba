/*
 * Checks the push-notification flow against a local notification server whose address reaches
 * PushNotificationsConfig through a system property. The first test fetches with
 * NotificationFetcher, filters with NotificationService for the free edition, then switches the
 * server to an error answer. The second test runs NotificationPollTask inside a real AppWindow,
 * closes the resulting notification stack, and checks that the dismissed ids are saved and not
 * shown again. Both tests share one server and one temporary home, so each test resets the server
 * state it relies on first.
 */
package t3.eldanex.gui.notifications.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import app.eldanex.gui.AppWindow;
import standin.NotificationStandIn;
import t3.common.http.HttpRequestFactory;
import t3.eldanex.gui.notifications.PushNotificationsConfig;
import t3.eldanex.gui.notifications.service.model.PanelHost;
import t3.eldanex.gui.notifications.service.model.TableViewState;
import t3.utils.gui.dialogs.notifications.StackableNotificationDialog;

/** Push notifications: polling the notification server (stand-in), the edition filter for a free user, and the server's error answer. */
class PushNotificationsTest {

	@TempDir
	static Path home;
	private static String previousHome;
	private static NotificationStandIn server;

	@BeforeAll
	static void startServer() throws Exception {
		// Port 0 lets the server pick a free port, which getBaseUrl then reports.
		server = NotificationStandIn.start(0);
		// Read once when PushNotificationsConfig loads, so it is set before any use of it.
		System.setProperty(PushNotificationsConfig.API_URL_PROPERTY, server.getBaseUrl());
		// Saved so that stopServer can put back the home that was set before the tests.
		previousHome = System.getProperty("mongoclient.home");
		System.setProperty("mongoclient.home", home.toString());
	}

	@AfterAll
	static void stopServer() {
		server.stop();
		System.clearProperty(PushNotificationsConfig.API_URL_PROPERTY);
		if (previousHome != null) {
			System.setProperty("mongoclient.home", previousHome);
		}
	}

	@Test
	void pollFetchesFiltersByEditionAndSurvivesAnErrorAnswer() {
		// Taken as a baseline because the server is shared; the check at the end counts only this
		// test's two fetches.
		int requests = server.getRequestCount();
		UUID everyone = server.add("Welcome", "Shown to everyone");
		// Built by hand because it needs an editions array limiting it to PRO, which the
		// two-string add does not set.
		JsonObject proOnly = new JsonObject();
		proOnly.addProperty("id", UUID.randomUUID().toString());
		proOnly.addProperty("title", "Pro tip");
		proOnly.addProperty("message", "Only for Pro");
		JsonArray editions = new JsonArray();
		editions.add("PRO");
		proOnly.add("editions", editions);
		server.add(proOnly);

		NotificationFetcher fetcher = new NotificationFetcher(HttpRequestFactory.getInstance());
		List<PanelHost> fetched = fetcher.fetchNotifications();
		assertEquals(List.of("Welcome", "Pro tip"), fetched.stream().map(PanelHost::getTitle).toList());

		// No licence here: the user is on the free edition, so the Pro-only one is not shown.
		List<PanelHost> shown = NotificationService.filterNotifications(fetched);
		assertEquals(List.of(everyone), shown.stream().map(PanelHost::getId).toList());

		// An error answer (sent with status 200) yields no notifications rather than a failure.
		server.setError("Service unavailable");
		assertTrue(fetcher.fetchNotifications().isEmpty());
		// Exactly two fetches were made, so two requests: the error answer still reached the
		// server rather than failing before sending.
		assertEquals(requests + 2, server.getRequestCount());
	}

	/** Notifications dismissed from the stack are not shown again at the next poll, nor in the next session. */
	@Test
	void dismissedNotificationsAreNotShownAgain() {
		// Undoes the error answer and the notifications the other test may have left, since JUnit
		// does not fix the test order.
		server.setError(null);
		server.clear();
		UUID first = server.add("First", "one");
		UUID second = server.add("Second", "two");
		Display display = new Display();
		try {
			AppWindow window = AppWindow.create(new Shell(display, SWT.CLOSE | SWT.TITLE | SWT.MIN | SWT.MAX | SWT.RESIZE));
			window.initialize();
			window.loadLayout();
			window.show();
			// run() is called directly; the stack appears later through the display's event queue,
			// so the test pumps events until it shows both notifications.
			NotificationPollTask poll = new NotificationPollTask(new NotificationFetcher(HttpRequestFactory.getInstance()));
			poll.run();
			// A one-element array lets the lambda keep the dialog it found.
			StackableNotificationDialog[] dialog = new StackableNotificationDialog[1];
			pumpUntil(display, () -> (dialog[0] = stack(display)) != null && dialog[0].getNotifications().size() == 2);
			dialog[0].close();
			Set<String> saved = new HashSet<>();
			// The store returns untyped objects; each is cast to TableViewState to read its id.
			for (Object n : NotificationStore.getInstance().loadNotifications()) {
				saved.add(((TableViewState) n).getId());
			}
			assertTrue(saved.containsAll(Set.of(first.toString(), second.toString())), saved.toString());

			poll.run();
			// The absence of a stack cannot be waited for, so events are pumped for a fixed second
			// before checking that none opened.
			long until = System.currentTimeMillis() + 1000;
			pumpUntil(display, () -> System.currentTimeMillis() > until);
			assertNull(stack(display));
			window.closeWindow();
		} finally {
			server.clear();
			display.dispose();
		}
	}

	/**
	 * Returns the first shell whose data is a StackableNotificationDialog and that is not
	 * disposed, or null when there is none.
	 */
	private static StackableNotificationDialog stack(Display display) {
		for (Shell shell : display.getShells()) {
			if (shell.getData() instanceof StackableNotificationDialog dialog && !shell.isDisposed()) {
				return dialog;
			}
		}
		return null;
	}

	/**
	 * Fails after 20 seconds. When no event is waiting, a 20 ms no-op timer is queued before
	 * sleep, so sleep always wakes and the condition is checked again even when nothing else
	 * happens, as with the time-only condition of the second test.
	 */
	private static void pumpUntil(Display display, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20_000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("Timed out");
			}
			if (!display.readAndDispatch()) {
				display.timerExec(20, () -> {
				});
				display.sleep();
			}
		}
	}
}
