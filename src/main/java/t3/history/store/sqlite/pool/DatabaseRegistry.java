package t3.history.store.sqlite.pool;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

/**
 * Hands out history files one user at a time. {@link #lookup(String)} claims a file and
 * {@link #release(String)} frees it; while a file is claimed, lookups of it come back empty, so
 * maintenance (upgrade, cleanup) skips files that are open elsewhere.
 */
public final class DatabaseRegistry {

	private static final Map<String, DatabaseFile> OPENED = new HashMap<>();

	private DatabaseRegistry() {
	}

	/**
	 * Claims the file at {@code path}: empty when someone else holds it, else the file (which the
	 * caller must {@link #release(String)} when done).
	 */
	public static synchronized Optional<DatabaseFile> lookup(String path) {
		String key = key(path);
		if (OPENED.containsKey(key)) {
			return Optional.empty();
		}
		DatabaseFile file = new DatabaseFile(Path.of(key));
		OPENED.put(key, file);
		return Optional.of(file);
	}

	/** Frees a file claimed by {@link #lookup(String)}; freeing an unclaimed file does nothing. */
	public static synchronized void release(String path) {
		OPENED.remove(key(path));
	}

	/** Whether the file at {@code path} is claimed. */
	public static synchronized boolean isOpened(String path) {
		return OPENED.containsKey(key(path));
	}

	private static String key(String path) {
		return Path.of(path).toAbsolutePath().normalize().toString();
	}
}
