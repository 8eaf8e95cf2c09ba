/*
 * Loads the policy properties lazily on the first isSet call and caches them for the life of the
 * process, and every policy class reads its keys through isSet. A missing, unnamed or unreadable
 * file leaves an empty set, so every key reads false.
 */
package t3.utils.policy;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;

import org.pmw.tinylog.Logger;

import app.utils.AppPaths;

/**
 * The policy an administrator sets for the program: a properties file named by the system property
 * {@value #FILE_PROPERTY}, else {@value #FILE_NAME} in the common settings folder. Without the
 * file nothing is restricted. Read once.
 */
final class PolicyFile {

	static final String FILE_PROPERTY = "app.policyFile";
	static final String FILE_NAME = "policy.properties";

	/**
	 * Volatile for the double-checked lazy load in properties(). It stays null until the first
	 * lookup.
	 */
	private static volatile Properties values;

	private PolicyFile() {
	}

	/** True when the policy sets the key to true. */
	static boolean isSet(String key) {
		// parseBoolean ignores case, so " TRUE " trims to true, while "yes" or "1" read as false.
		return Boolean.parseBoolean(properties().getProperty(key, "false").trim());
	}

	private static Properties properties() {
		Properties result = values;
		if (result == null) {
			synchronized (PolicyFile.class) {
				if (values == null) {
					values = load(location());
				}
				result = values;
			}
		}
		return result;
	}

	private static Path location() {
		String named = System.getProperty(FILE_PROPERTY);
		// A blank property value counts as unset and falls back to the common settings folder.
		if (named != null && !named.isBlank()) {
			return Paths.get(named.trim());
		}
		Path folder = AppPaths.getCommonSettingsPath();
		return folder == null ? null : folder.resolve(FILE_NAME);
	}

	private static Properties load(Path file) {
		Properties properties = new Properties();
		if (file != null && Files.isRegularFile(file)) {
			try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
				properties.load(reader);
			} catch (IOException e) {
				// The result is still cached after a failed read, so the file is never read again.
				Logger.warn(e, "Cannot read the policy file {}", file);
			}
		}
		return properties;
	}
}
