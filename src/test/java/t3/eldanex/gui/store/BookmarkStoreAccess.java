/*
 * Builds a fresh BookmarkStore over a file and returns its items, reading back what an earlier
 * store saved.
 */
package t3.eldanex.gui.store;

import java.nio.file.Path;
import java.util.List;

import t3.eldanex.gui.bookmarks.BookmarkItem;

/** Reads a saved-queries file as the store does when the program starts again. */
public final class BookmarkStoreAccess {

	private BookmarkStoreAccess() {
	}

	public static List<BookmarkItem> reload(Path file) {
		return new BookmarkStore(file).getItems();
	}
}
