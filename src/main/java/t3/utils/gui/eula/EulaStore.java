/*
 * Reads the bundled agreement once, on first demand, and caches its text and version. load is
 * synchronized and returns early once version is set, so the resource is read at most once; a
 * missing or unreadable resource still sets UNKNOWN and empty text and is not retried.
 */
package t3.utils.gui.eula;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.IOUtils;
import org.pmw.tinylog.Logger;

/**
 * Source of the licence agreement that ships with the program: its current version and its text.
 * The text is the resource {@value #TEXT_RESOURCE}; its first line reads {@code Version: ID}, which
 * names the version the user accepts.
 */
public final class EulaStore {

	/** Class-path resource holding the agreement. */
	public static final String TEXT_RESOURCE = "t3/utils/gui/eula/eula.txt";

	private static final String VERSION_PREFIX = "Version:";

	private static final EulaStore INSTANCE = new EulaStore();

	private volatile String text;
	private volatile EulaVersion version;

	private EulaStore() {
	}

	public static EulaStore getInstance() {
		return INSTANCE;
	}

	/** Same as {@link #getCurrentVersion()}. */
	public EulaVersion getCurrentEula() {
		return getCurrentVersion();
	}

	/** The version of the bundled agreement, or {@link EulaVersion#UNKNOWN} when it cannot be read. */
	public EulaVersion getCurrentVersion() {
		load();
		return version;
	}

	/** The agreement text without its version line; empty when the resource is missing. */
	public String getText() {
		load();
		return text;
	}

	private synchronized void load() {
		// version is written after text, so a non-null version means text is already set.
		if (version != null) {
			return;
		}
		String raw = "";
		try (InputStream in = open()) {
			if (in != null) {
				raw = IOUtils.toString(in, StandardCharsets.UTF_8);
			} else {
				Logger.error("Licence agreement resource missing: " + TEXT_RESOURCE);
			}
		} catch (IOException e) {
			Logger.error(e, "Cannot read the licence agreement");
		}
		EulaVersion parsed = EulaVersion.UNKNOWN;
		String body = raw;
		int end = raw.indexOf('\n');
		// For a resource starting "Version: 2.1" then "Terms...", the identifier becomes " 2.1",
		// which EulaVersion trims to "2.1", and the body starts at "Terms"; without the prefix the
		// whole text is kept and the version stays UNKNOWN.
		String first = (end < 0 ? raw : raw.substring(0, end)).trim();
		if (first.startsWith(VERSION_PREFIX)) {
			parsed = new EulaVersion(first.substring(VERSION_PREFIX.length()), true);
			body = end < 0 ? "" : raw.substring(end + 1);
		}
		text = body.strip();
		version = parsed;
	}

	private static InputStream open() {
		// Tries the thread's context class loader first and falls back to this class's loader when
		// there is none or it lacks the resource.
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		InputStream in = loader == null ? null : loader.getResourceAsStream(TEXT_RESOURCE);
		return in != null ? in : EulaStore.class.getClassLoader().getResourceAsStream(TEXT_RESOURCE);
	}
}
