/*
 * Tracks one tab's open bookmark and a modified flag. setBookmark opens a bookmark and clears the
 * flag, and markModified sets it. Nothing else changes the flag, so isModified means the query was
 * edited since the last setBookmark.
 */
package t3.eldanex.gui.bookmarks;

import app.eldanex.gui.bookmarks.BookmarkTab;
import t3.eldanex.gui.store.Bookmark;
import t3.utils.swt.tabs.ViewTabFolder;

/**
 * The bookmark open in a query tab, and whether the tab's query changed since it was opened.
 */
public class TabModel {

	private final BookmarkTab tab;
	private final ViewTabFolder folder;
	private Bookmark bookmark;
	private boolean modified;

	public TabModel(BookmarkTab tab, ViewTabFolder folder) {
		this.tab = tab;
		this.folder = folder;
	}

	public BookmarkTab getTab() {
		return tab;
	}

	/** The tab folder the tab sits in. */
	public ViewTabFolder getFolder() {
		return folder;
	}

	/** The bookmark open in the tab, null for none. */
	public Bookmark getBookmark() {
		return bookmark;
	}

	/** Opens a bookmark: the tab's query is its again. */
	public void setBookmark(Bookmark bookmark) {
		this.bookmark = bookmark;
		// Opening any bookmark, null included, resets modified, so an edited tab becomes
		// unmodified again.
		modified = false;
	}

	/** The tab's query was edited. */
	public void markModified() {
		modified = true;
	}

	public boolean isModified() {
		return modified;
	}
}
