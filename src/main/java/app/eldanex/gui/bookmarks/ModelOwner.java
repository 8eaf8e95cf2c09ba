/*
 * Interface whose only default, setCurrentItem, hands the item to the query holder; everything
 * else, including the isBookmark check that holder calls, is left to implementers.
 */
package app.eldanex.gui.bookmarks;

import app.eldanex.gui.InfoBarBase;
import t3.eldanex.gui.bookmarks.BookmarkItem;
import t3.eldanex.gui.sqltab.SqlQuery;
import t3.utils.saved.ui.dialog.ShareOperation;

/**
 * A tab that opens, runs and saves saved queries; its {@link ViewerFactory} holds the query open.
 */
public interface ModelOwner {

	ViewerFactory getQueryHolder();

	InfoBarBase getInfoBar();

	/** Lets the user pick a saved query to open. */
	void loadQuery();

	boolean saveQuery();

	boolean saveQueryWithAction(ShareOperation origin);

	boolean saveQueryAs();

	/** Saves the tab's text over the given saved query, or as a new one. */
	void saveUnsavedChanges(SqlQuery query, boolean updateExisting);

	boolean isBookmark(BookmarkItem item);

	/** Makes the query the one open in the tab; {@code actualRun}: it was run, not only shown. */
	default void setCurrentItem(BookmarkItem item, boolean actualRun) {
		// The actualRun flag is not used here; an override can use it.
		getQueryHolder().setQuery(item);
	}
}
