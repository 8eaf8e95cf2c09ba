/*
 * Exercises ConfigChange and PasswordReencryptor across PasswordVault instances. With no current
 * vault, a new secret is encrypted under a vault backed by the secrets.key settings file.
 * reencrypt then moves the secret under a vault derived from a password, and reading it under a
 * different password no longer gives the plain text. An empty secret stays unset and empty through
 * reencryption. tearDown clears the current vault and deletes the key file only when the test
 * created it.
 */
package t3.utils.ai.crypto;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import app.utils.AppPaths;
import t3.utils.ai.PasswordVault;

/** AI key storage: a key encrypted with the default vault, moved to a master-password vault. */
class PasswordReencryptorTest {

	private final Path keyFile = AppPaths.settingsFile("secrets.key");
	/**
	 * This is read when JUnit builds the test instance, before the test runs, so tearDown knows
	 * whether the key file was already there.
	 */
	private final boolean keyFileExisted = Files.exists(keyFile);

	@AfterEach
	void tearDown() throws Exception {
		PasswordVault.setCurrent(null);
		if (!keyFileExisted) {
			Files.deleteIfExists(keyFile);
		}
	}

	/**
	 * useChars hands the decrypted chars only to its callback, so a one-element array carries the
	 * string out of the lambda; out[0] stays null if the callback never runs.
	 */
	private static String read(ConfigChange secret) {
		String[] out = new String[1];
		secret.useChars(chars -> out[0] = new String(chars));
		return out[0];
	}

	@Test
	void storesAndMovesAKeyBetweenVaults() {
		PasswordVault.setCurrent(null);
		ConfigChange stored = new ConfigChange("sk-test-123".toCharArray());
		assertTrue(Files.isRegularFile(keyFile));
		assertEquals("sk-test-123", read(new ConfigChange(stored.getEncrypted(), stored.getIv())));
		// Creating the first secret with no current vault makes the key-file vault current, and
		// that vault equals one loaded again from the same file.
		assertEquals(PasswordVault.fromKeyFile(keyFile), PasswordVault.getCurrent());

		PasswordVault master = PasswordVault.fromPassword("correct horse".toCharArray());
		ConfigChange moved = PasswordReencryptor.reencrypt(stored, PasswordVault.getCurrent(), master);
		assertFalse(Arrays.equals(stored.getEncrypted(), moved.getEncrypted()));
		PasswordVault.setCurrent(master);
		assertEquals("sk-test-123", read(moved));

		PasswordVault.setCurrent(PasswordVault.fromPassword("wrong horse".toCharArray()));
		String wrong;
		try {
			// Under the wrong password, reading may throw IllegalStateException, which counts as
			// null here, or it may decode to other text; both cases pass the assertion below.
			wrong = read(moved);
		} catch (IllegalStateException e) {
			wrong = null;
		}
		assertNotEquals("sk-test-123", wrong);

		// The same vault is used on both sides, so this step only checks the empty-input path.
		ConfigChange unset = PasswordReencryptor.reencrypt(new ConfigChange(new char[0]), master, master);
		assertFalse(unset.isSet());
		assertArrayEquals(new byte[0], unset.getEncrypted());
	}
}
