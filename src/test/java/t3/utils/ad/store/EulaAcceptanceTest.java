/*
 * Checks that accepting the current licence version through UserSettings is written to
 * properties.json in a temporary home and is read back by a new UserSettings on the same file,
 * while any other version string is still not accepted.
 */
package t3.utils.ad.store;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import t3.utils.gui.eula.EulaStore;
import t3.utils.gui.eula.EulaVersion;

/** Acceptance of the bundled licence agreement: kept in the settings file across starts, for that version only. */
class EulaAcceptanceTest {

	@TempDir
	static Path home;
	/**
	 * The value of mongoclient.home before the class ran, or null when it was unset; restoreHome
	 * puts it back.
	 */
	private static String previousHome;

	@BeforeAll
	static void cleanHome() {
		previousHome = System.getProperty("mongoclient.home");
		// Every test in the class then resolves its settings under the JUnit temporary directory.
		System.setProperty("mongoclient.home", home.toString());
	}

	@AfterAll
	static void restoreHome() {
		// When the property was unset before, nothing is restored, so it keeps the temporary path
		// after the class.
		if (previousHome != null) {
			System.setProperty("mongoclient.home", previousHome);
		}
	}

	@Test
	void acceptedVersionIsRememberedAndANewerOneIsAskedAgain() {
		Path file = home.resolve("properties.json");
		EulaVersion current = EulaStore.getInstance().getCurrentVersion();
		assertTrue(current.isValid());
		UserSettings settings = new UserSettings(new FileSettingsBackend(file));
		assertFalse(settings.isEulaAccepted(current));

		settings.acceptEula(current);

		// A second UserSettings on the same file acts as the next start, so acceptance can only
		// come from what acceptEula wrote to the file.
		UserSettings nextStart = new UserSettings(new FileSettingsBackend(file));
		assertTrue(nextStart.isEulaAccepted(current));
		// Appending ".1" gives a different version string, for example 3 becomes 3.1, and that
		// version must be asked for again.
		assertFalse(nextStart.isEulaAccepted(new EulaVersion(current.getVersion() + ".1", true)));
	}
}
