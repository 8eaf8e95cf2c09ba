package t3.eldanex.gui.notifications.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import standin.NotificationStandIn;
import t3.common.http.HttpRequestFactory;
import t3.eldanex.gui.notifications.PushNotificationsConfig;
import t3.eldanex.gui.notifications.service.model.PanelHost;

/** Push notifications: polling the notification server (stand-in), the edition filter for a free user, and the server's error answer. */
class PushNotificationsTest {

	@TempDir
	static Path home;
	private static String previousHome;
	private static NotificationStandIn server;

	@BeforeAll
	static void startServer() throws Exception {
		server = NotificationStandIn.start(0);
		// Read once when PushNotificationsConfig loads, so it is set before any use of it.
		System.setProperty(PushNotificationsConfig.API_URL_PROPERTY, server.getBaseUrl());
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
		UUID everyone = server.add("Welcome", "Shown to everyone");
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
		assertEquals(2, server.getRequestCount());
	}
}
