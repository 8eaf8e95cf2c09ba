/*
 * Reads a store's bookmarks from a JSON settings file with Gson and sorts them by name; subclasses
 * name the file and turn the raw entries into bookmarks.
 */
package t3.eldanex.gui.bookmarks;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.pmw.tinylog.Logger;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

/**
 * A store of bookmarks kept as a JSON list of objects in a settings file.
 */
public abstract class BaseBookmarkStore {

	private final Gson gson = new Gson();

	/**
	 * Reads the bookmarks from the settings file.
	 */
	protected abstract BookmarkResult loadBookmarks();

	/**
	 * Returns the settings file the bookmarks are kept in.
	 */
	protected abstract Path getSettingsPath();

	/**
	 * Returns the entries of the settings file, each a Map; null when there is no file, or it
	 * cannot be read or does not hold a list.
	 */
	protected List readEntries() {
		Path path = getSettingsPath();
		if (path == null || !Files.exists(path)) {
			return null;
		}
		try {
			// Parsing into Object makes Gson return plain lists and maps, with every JSON number
			// as a Double. An empty file, a top-level object or any other non-list value gives
			// null.
			Object value = gson.fromJson(Files.readString(path), Object.class);
			return value instanceof List ? (List) value : null;
		} catch (IOException | JsonSyntaxException e) {
			Logger.error(e);
			return null;
		}
	}

	/**
	 * Returns a copy of the bookmarks sorted by name, ignoring case; unnamed ones come first.
	 */
	protected <T extends BookmarkItem> List<T> sortByName(List<T> bookmarks) {
		// The sort works on a copy and is stable: the names beta, Alpha and null come out as null,
		// Alpha, beta.
		List<T> sorted = new ArrayList<>(bookmarks);
		sorted.sort(Comparator.comparing(BookmarkItem::getName,
				Comparator.nullsFirst(String.CASE_INSENSITIVE_ORDER)));
		return sorted;
	}
}
