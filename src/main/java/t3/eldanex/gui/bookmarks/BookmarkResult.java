/*
 * Holds the bookmarks a store has read, plus a flag telling the caller whether reading altered
 * them so they must be written back.
 */
package t3.eldanex.gui.bookmarks;

import java.util.List;

/**
 * The bookmarks read by a store, and whether reading changed any of them (so they need saving).
 */
public class BookmarkResult {

	private final List<? extends BookmarkItem> bookmarks;
	private final boolean modified;

	public BookmarkResult(List<? extends BookmarkItem> bookmarks, boolean modified) {
		this.bookmarks = bookmarks;
		this.modified = modified;
	}

	public List<? extends BookmarkItem> getBookmarks() {
		return bookmarks;
	}

	public boolean isModified() {
		return modified;
	}
}
