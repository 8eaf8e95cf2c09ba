/*
 * Scans the bundles folder for subfolders whose name matches name-version and groups them by name.
 * Each group is sorted newest first by numeric version, and every folder after the first is
 * deleted. createTask wraps this for a background thread and turns every failure into a log entry.
 * Files, and folders whose names do not match, are never touched.
 */
package t3.utils.bundles;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.apache.commons.io.FileUtils;
import org.pmw.tinylog.Logger;

import app.utils.AppPaths;

/**
 * Deletes bundles left behind by earlier versions. Bundles (the MongoDB tools and other helpers
 * the program unpacks) live in the {@value #BUNDLES_FOLDER} folder of the settings folder, one
 * folder per bundle and version, named {@code <name>-<version>} (e.g. {@code tools-100.9.4}).
 * Of each bundle only the newest version is kept.
 */
public final class BundleCleaner {

	/** The folder under the settings folder that holds the bundles. */
	public static final String BUNDLES_FOLDER = "bundles";

	/**
	 * The lazy name group stops at the first hyphen whose remainder is all digits and dots.
	 * "tools-100.9.4" gives name "tools" and version "100.9.4"; "my-tool-2.1" gives "my-tool" and
	 * "2.1", because "tool-2.1" is not a version.
	 */
	private static final Pattern NAME_AND_VERSION = Pattern.compile("(.+?)-(\\d+(?:\\.\\d+)*)");

	private BundleCleaner() {
	}

	/** The clean-up of the settings folder's bundles, to run on a background thread. */
	public static Runnable createTask() {
		return () -> {
			// Resolved when the task runs, not when it is created.
			Path folder = AppPaths.resolve(BUNDLES_FOLDER);
			try {
				// Errors are logged and not rethrown, so the thread that runs the task sees no
				// exception.
				int deleted = clean(folder);
				if (deleted > 0) {
					Logger.info("Deleted {} old bundle(s) from {}", deleted, folder);
				}
			} catch (IOException | RuntimeException e) {
				Logger.warn(e, "Could not clean up old bundles in {}", folder);
			}
		};
	}

	/**
	 * Deletes every bundle folder in the given folder that has a newer version beside it.
	 *
	 * @return how many folders were deleted
	 */
	public static int clean(Path folder) throws IOException {
		// A missing bundles folder means nothing to clean.
		if (!Files.isDirectory(folder)) {
			return 0;
		}
		Map<String, List<Path>> byName = new HashMap<>();
		try (Stream<Path> entries = Files.list(folder)) {
			// Only directories are considered; plain files in the folder stay.
			entries.filter(Files::isDirectory).forEach(dir -> {
				Matcher matcher = NAME_AND_VERSION.matcher(dir.getFileName().toString());
				if (matcher.matches()) {
					// Grouped by the name part, so only versions of the same bundle compete.
					byName.computeIfAbsent(matcher.group(1), k -> new ArrayList<>()).add(dir);
				}
			});
		}
		int deleted = 0;
		for (List<Path> versions : byName.values()) {
			// Reversed, so the newest version comes first and is the one kept.
			versions.sort(Comparator.comparing(BundleCleaner::version, BundleCleaner::compareVersions).reversed());
			// A bundle with a single version gives an empty sublist and loses nothing.
			for (Path old : versions.subList(1, versions.size())) {
				try {
					FileUtils.deleteDirectory(old.toFile());
					deleted++;
				} catch (IOException e) {
					Logger.warn(e, "Could not delete the old bundle {}", old);
				}
			}
		}
		return deleted;
	}

	private static String version(Path dir) {
		Matcher matcher = NAME_AND_VERSION.matcher(dir.getFileName().toString());
		return matcher.matches() ? matcher.group(2) : "0";
	}

	/** Compares dotted version numbers part by part, numerically. */
	static int compareVersions(String a, String b) {
		// Parts are compared as numbers, so "1.10" is newer than "1.9".
		String[] x = a.split("\\.");
		String[] y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			// A missing part counts as 0, so "1.2" and "1.2.0" compare equal.
			int c = Long.compare(i < x.length ? Long.parseLong(x[i]) : 0, i < y.length ? Long.parseLong(y[i]) : 0);
			if (c != 0) {
				return c;
			}
		}
		return 0;
	}
}
