/*
 * For each file, collects its path parts from the file name up to the root. It then adds one
 * parent at a time until no other file in the list has the same name or a limit is reached. Names
 * come back in the order of the input.
 */
package app.utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Short display names for files: the file name, with as many parent folders in front as are
 * needed to tell files of the same name apart.
 */
public final class PathNames {

	private PathNames() {
	}

	/**
	 * Returns a display name for each file, unique among the files where the paths allow it. A name
	 * uses at most {@code maxParts} path parts (the file name counts as one), joined with "/".
	 */
	public static Map<File, String> uniqueNames(List<File> files, int maxParts) {
		Map<File, String> names = new LinkedHashMap<>();
		Map<File, List<String>> parts = new HashMap<>();
		for (File file : files) {
			List<String> fileParts = new ArrayList<>();
			// Roots have an empty name and are skipped, so /a/x/f.txt gives [f.txt, x, a].
			for (File current = file.getAbsoluteFile(); current != null; current = current.getParentFile()) {
				if (!current.getName().isEmpty()) {
					fileParts.add(current.getName());
				}
			}
			parts.put(file, fileParts);
		}
		for (File file : files) {
			int count = 1;
			while (count < Math.max(1, maxParts) && count < parts.get(file).size() && isShared(file, count, files, parts)) {
				count++;
			}
			names.put(file, name(parts.get(file), count));
		}
		return names;
	}

	private static boolean isShared(File file, int count, List<File> files, Map<File, List<String>> parts) {
		String name = name(parts.get(file), count);
		for (File other : files) {
			// A file equal to this one does not count as a clash, so a file listed twice still
			// gets its short name.
			if (!other.equals(file) && name(parts.get(other), count).equals(name)) {
				return true;
			}
		}
		return false;
	}

	private static String name(List<String> fileParts, int count) {
		StringBuilder name = new StringBuilder();
		for (int i = Math.min(count, fileParts.size()) - 1; i >= 0; i--) {
			if (name.length() > 0) {
				name.append('/');
			}
			name.append(fileParts.get(i));
		}
		return name.toString();
	}
}
