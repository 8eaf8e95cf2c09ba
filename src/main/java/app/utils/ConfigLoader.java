/*
 * Loads the optional config.properties from the settings folder into system properties. A property
 * already set, for example on the command line, wins over the file. Every entry read is also
 * remembered in LOADED for get(). Only code that reads a property after loadConfig runs sees the
 * file's value.
 */
package app.utils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.pmw.tinylog.Logger;

/**
 * Reads the optional user configuration file {@value #CONFIG_FILE} from the settings folder at
 * start-up. Each entry becomes a system property unless the property was already given on the
 * command line, so the file can hold any setting the program reads from system properties (the
 * address of a server, debug switches...) without changing how the program is started.
 */
public final class ConfigLoader {

	/** The name of the configuration file in the settings folder. */
	public static final String CONFIG_FILE = "config.properties";

	/**
	 * It holds every entry read from the file, including those not applied, and access is
	 * synchronized on it.
	 */
	private static final Properties LOADED = new Properties();

	private ConfigLoader() {
	}

	/** Reads the configuration file, if there is one, and applies its entries. */
	public static void loadConfig() {
		// AppPaths.resolve also creates the settings folder when it is missing.
		loadConfig(AppPaths.resolve(CONFIG_FILE));
	}

	/**
	 * Reads the given configuration file and applies its entries as system properties that are
	 * not set yet. A missing file is no error; an unreadable one is logged.
	 *
	 * @return how many entries were applied
	 */
	public static int loadConfig(Path file) {
		// A missing path, a folder or null all count as "no file" and apply nothing without
		// logging.
		if (file == null || !Files.isRegularFile(file)) {
			return 0;
		}
		Properties properties = new Properties();
		try (InputStream in = Files.newInputStream(file)) {
			properties.load(in);
		} catch (IOException | IllegalArgumentException e) {
			Logger.error(e, "Could not read the configuration file {}", file);
			return 0;
		}
		int applied = 0;
		synchronized (LOADED) {
			for (String name : properties.stringPropertyNames()) {
				// Values are trimmed, so trailing spaces in the file do not reach the property.
				String value = properties.getProperty(name).trim();
				// This is recorded before the override check, so with a=1 in the file and -Da=2
				// given, the property stays 2, get("a") returns 1 and the entry is not counted as
				// applied.
				LOADED.setProperty(name, value);
				// Loading the same file twice applies 0 the second time, because its properties
				// are already set.
				if (System.getProperty(name) == null) {
					System.setProperty(name, value);
					applied++;
				}
			}
		}
		Logger.info("Applied {} setting(s) from {}", applied, file);
		return applied;
	}

	/** A value read from the configuration file, or null. */
	public static String get(String name) {
		synchronized (LOADED) {
			// The value comes from the file as last loaded, not from the current system property.
			return LOADED.getProperty(name);
		}
	}
}
