/*
 * Keeps a most-recently-used list of paths in a plain text file. Reads go to the file each time,
 * so there is no in-memory state. The methods are synchronized, which makes read, update and write
 * one step per instance.
 */
package app.eldanex.gui.store;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.pmw.tinylog.Logger;

import app.utils.AppPaths;

/**
 * The recent files of a store, newest first, at most {@link #MAX_RECENT}, kept one a line in the
 * settings file {@code <key>-recent.settings}.
 */
public class StoreItem {

	public static final int MAX_RECENT = 10;

	private final Path file;

	public StoreItem(String storeKey) {
		this.file = AppPaths.settingsFile(storeKey + "-recent.settings");
	}

	public synchronized List<String> getRecent() {
		try {
			return Files.exists(file) ? new ArrayList<>(Files.readAllLines(file)) : new ArrayList<>();
		} catch (IOException e) {
			Logger.error(e, "Cannot read the recent files from {}", file);
			return new ArrayList<>();
		}
	}

	/** Puts the path at the top of the recent files; null is ignored. */
	public synchronized void addRecent(String path) {
		if (path == null) {
			return;
		}
		// Reading fresh takes in whatever was written last; getRecent can be called here because
		// the lock is reentrant.
		List<String> recent = getRecent();
		// Removing first keeps each path once, so adding b to [a, b, c] gives [b, a, c].
		recent.remove(path);
		recent.add(0, path);
		try {
			// Creates the settings folder on the first write.
			Files.createDirectories(file.toAbsolutePath().getParent());
			// Only the first ten are written, so an eleventh path drops the oldest.
			Files.write(file, recent.subList(0, Math.min(MAX_RECENT, recent.size())));
		} catch (IOException e) {
			Logger.error(e, "Cannot write the recent files to {}", file);
		}
	}
}
