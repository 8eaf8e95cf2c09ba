/*
 * Checks the rules the licence logic rests on, using inputs made on the spot. Two unrelated
 * self-signed EC certificates made with keytool give a token whose chain ends at no trusted root.
 * Malformed legacy keys go to LicenseReader. The TimeWindow arithmetic is checked on fixed
 * lifetimes, and FeatureFlags2 is queried with no licence present.
 */
package t3.common.license;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.time.Duration;
import java.time.Instant;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.utils.Feature;
import app.utils.FeatureFlags2;
import t3.access.TimeWindow;
import t3.common.lic2.Certificate3T;

/**
 * The rules the licence checks rest on: chains that lead to no trusted root are refused, malformed
 * keys are rejected, the access-manager token window is clamped, and without a licence no feature
 * is available.
 */
class LicenseRulesTest {

	@TempDir
	Path dir;

	/**
	 * Runs the JDK's keytool as a child process to create a key pair and a self-signed certificate
	 * valid for two days in a PKCS12 store, then loads the store and returns the certificate under
	 * its alias.
	 */
	private X509Certificate selfSigned(String alias) throws Exception {
		File store = dir.resolve(alias + ".p12").toFile();
		Process keytool = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
				"-genkeypair", "-alias", alias, "-keyalg", "EC", "-dname", "CN=" + alias, "-validity", "2",
				"-storetype", "PKCS12", "-keystore", store.getPath(), "-storepass", "changeit")
				.redirectErrorStream(true).start();
		// A non-zero exit status fails the test before the store is read.
		assertEquals(0, keytool.waitFor());
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		keyStore.load(Files.newInputStream(store.toPath()), "changeit".toCharArray());
		return (X509Certificate) keyStore.getCertificate(alias);
	}

	@Test
	void tokenWhoseChainLeadsToNoTrustedRootIsRefused() throws Exception {
		// The token carries only the self-signed leaf and an empty set.
		LicenseToken token = new LicenseToken(Certificate3T.fromEncoded(selfSigned("leaf").getEncoded()), Set.of());
		X509Certificate otherRoot = selfSigned("root");

		// The leaf is self-signed and the only trusted root given is a different certificate, so
		// no chain reaches a root; verify with its own roots refuses the token as well.
		assertThrows(LicenseException.class, () -> LicenseVerifier.verifyToken(token, Set.of(otherRoot)));
		assertThrows(LicenseException.class, () -> LicenseVerifier.verify(token));
	}

	@Test
	void malformedLegacyKeyIsRejected() {
		LicenseReader reader = new LicenseReader();
		// Free text and an empty key both raise SecurityException instead of giving a parse
		// result.
		assertThrows(SecurityException.class, () -> reader.parseLicense("not a licence key"));
		assertThrows(SecurityException.class, () -> reader.parseLicense(""));
	}

	@Test
	void accessManagerWindowIsATenthOfTheLifetimeClampedToOneToFifteenMinutes() {
		Instant expiry = Instant.parse("2030-01-01T00:00:00Z");
		// A 3600 s lifetime gives a tenth, 360 s. 300 s gives 30 s, which is raised to the 60 s
		// minimum. 36000 s gives 3600 s, which is cut to the 900 s maximum. The half duration for
		// 3600 s is half of 360, that is 180 s.
		assertEquals(expiry.minusSeconds(360), TimeWindow.create(expiry, 3600).getWindowStart());
		assertEquals(expiry.minusSeconds(60), TimeWindow.create(expiry, 300).getWindowStart());
		assertEquals(expiry.minusSeconds(900), TimeWindow.create(expiry, 36000).getWindowStart());
		assertEquals(Duration.ofSeconds(180), TimeWindow.create(expiry, 3600).getHalfDuration());
	}

	@Test
	void withoutALicenceNoFeatureIsAvailable() {
		// No licence is installed in this test, so the current flags are empty.
		assertTrue(FeatureFlags2.current().isNone());
		assertFalse(FeatureFlags2.isAvailable(Feature.COLLECTION_TAB));
		assertFalse(FeatureFlags2.isEnabled(Feature.SESSION_RESTORE));
	}
}
