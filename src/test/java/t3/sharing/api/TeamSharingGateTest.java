/*
 * Checks that with a signed-in account but no licence, InvitationRepository reports team sharing
 * neither enabled nor authenticated, and its server receives no request. start points the
 * program's home at a temporary directory, writes the account store there and points the
 * repository at a TeamSharingStandIn; stop puts the settings back.
 */
package t3.sharing.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.nio.file.Path;
import java.util.HashMap;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.TeamSharingStandIn;
import t3.common.account.AccountManager;
import t3.utils.store.ManagedPropertyStore;
import t3.utils.store.PropertyStore;
import t3.utils.store.StoreFormat;

/** Team sharing without a licence: a signed-in user is not let into team sharing, so nothing reaches its server. */
class TeamSharingGateTest {

	@TempDir
	static Path home;
	private static String previousHome;
	private static TeamSharingStandIn server;

	@BeforeAll
	static void start() throws Exception {
		previousHome = System.getProperty("mongoclient.home");
		// The home must be set before the account store is written, so the store is saved in the
		// temporary directory.
		System.setProperty("mongoclient.home", home.toString());
		// An account signed in in an earlier session, as the program stores it (a sign-in, not a licence).
		ManagedPropertyStore account = ManagedPropertyStore.createFromString(PropertyStore.ofMap(new HashMap<>()),
				StoreFormat.xmlFile(), "account_store", false);
		account.putString("email", "user@example.com");
		account.putString("access_token", "token-of-a-signed-in-user");
		account.save();
		server = TeamSharingStandIn.start(0);
		// An invitation waits on the server, so any fetch would have something to return.
		server.addInvitation("colleague@example.com", "Team connections", "READONLY");
		System.setProperty(InvitationRepository.URL_PROPERTY, server.getBaseUrl());
	}

	@AfterAll
	static void stop() {
		server.stop();
		System.clearProperty(InvitationRepository.URL_PROPERTY);
		if (previousHome != null) {
			System.setProperty("mongoclient.home", previousHome);
		}
	}

	@Test
	void withoutLicenceNothingIsFetchedOrSent() {
		// Only meaningful while signed in, so that the licence is the one thing missing.
		assumeTrue(AccountManager.getInstance().isLoggedIn(), "the account was loaded before this test's home was set");

		assertFalse(InvitationRepository.isEnabled());
		assertFalse(InvitationRepository.isAuthenticated());
		// Neither check reached the server.
		assertEquals(0, server.getRequestCount());
	}
}
