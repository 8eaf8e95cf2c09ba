/*
 * Holds the session's saved queries in one synchronized map keyed by id. save() rejects an item
 * that has no id or a blank name, and replaces an existing entry with the same id. saveEdited()
 * saves a copy and drops the original's entry when the ids differ. Every method locks the
 * instance, so the shared DEFAULT instance can be used from several threads.
 */
package t3.eldanex.gui.saved;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import t3.eldanex.gui.bookmarks.BookmarkItem;
import t3.utils.saved.ui.dialog.ShareResult;

/**
 * Keeps the saved queries of the session by id: saving, replacing an edited query and telling
 * whether a query may be opened.
 */
public class SavedQueryManager {

	/** The saved queries of the running application. */
	public static final SavedQueryManager DEFAULT = new SavedQueryManager();

	/**
	 * Insertion ordered. Putting an id that is already present replaces the value but keeps its
	 * first position, which is the order getItems() returns.
	 */
	private final Map<String, BookmarkItem> items = new LinkedHashMap<>();

	/**
	 * Tells whether a query with this id is saved and can be opened.
	 */
	public synchronized boolean isAllowed(String id) {
		return id != null && items.containsKey(id);
	}

	/**
	 * Saves a query, replacing one saved under the same id.
	 */
	public synchronized ShareResult save(BookmarkItem item) {
		// Both checks return a failed result and leave the map unchanged.
		if (item == null || item.getId() == null) {
			return ShareResult.failed("The query has no id");
		}
		if (item.getName() == null || item.getName().trim().isEmpty()) {
			return ShareResult.failed("The query has no name");
		}
		items.put(item.getId(), item);
		return ShareResult.saved();
	}

	/**
	 * Replaces the saved original with its edited copy; the copy must carry the original's id.
	 */
	public synchronized ShareResult saveEdited(BookmarkItem original, BookmarkItem copy) {
		ShareResult result = save(copy);
		// The original is removed only when its id differs from the copy's and the copy really was
		// stored. If the copy's save failed, the map does not hold the copy, so the original
		// stays.
		if (original != null && original.getId() != null && !original.getId().equals(copy.getId())
				&& items.get(copy.getId()) == copy) {
			items.remove(original.getId());
		}
		return result;
	}

	/**
	 * Returns the saved queries in the order they were first saved.
	 */
	public synchronized List<BookmarkItem> getItems() {
		return new ArrayList<>(items.values());
	}

	/**
	 * Removes a saved query; returns false when there was none with that id.
	 */
	public synchronized boolean remove(String id) {
		return items.remove(id) != null;
	}
}
