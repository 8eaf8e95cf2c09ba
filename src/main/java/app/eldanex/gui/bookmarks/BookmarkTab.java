/*
 * Interface whose defaults route load to openSaveQueries and store the current bookmark in the tab
 * model; implementers supply the model, the save dialog and the save operations.
 */
package app.eldanex.gui.bookmarks;

import app.eldanex.gui.SaveDialog;
import t3.eldanex.gui.bookmarks.TabModel;
import t3.eldanex.gui.store.Bookmark;
import t3.utils.saved.ui.dialog.ShareOperation;

/**
 * A query tab that saves its query as a bookmark and opens saved ones; its {@link TabModel} holds
 * the bookmark open in it.
 */
public interface BookmarkTab extends t3.eldanex.gui.bookmarks.QueryLoader {

	TabModel getTabModel();

	SaveDialog getSaveDialog();

	/** Lets the user pick a saved query to open. */
	void openSaveQueries();

	/** Main menu "Load query": the same as {@link #openSaveQueries()}. */
	@Override
	default void load() {
		openSaveQueries();
	}

	boolean saveQuery();

	boolean saveBookmark(ShareOperation operation);

	boolean saveQueryAs();

	boolean isBookmarkStored(Bookmark bookmark);

	/** Saves the tab's query over the given bookmark ({@code update}), or as a new one. */
	void saveBookmarkChanges(Bookmark bookmark, boolean update);

	/** Makes the bookmark the one open in the tab; {@code selected}: the user picked it. */
	default void setCurrentBookmark(Bookmark bookmark, boolean selected) {
		// The selected flag is not used here; an implementer can override this method to use it.
		getTabModel().setBookmark(bookmark);
	}
}
