/*
 * Keeps the open query, a bound file path and a modified flag for one tab item. Setting a query
 * clears the flag and refreshes the tool tip. save and restore carry the query's id through
 * component state.
 */
package app.eldanex.gui.bookmarks;

import t3.eldanex.gui.bookmarks.BookmarkItem;
import t3.eldanex.gui.bookmarks.BookmarkSettings;
import t3.utils.state.ComponentState;
import t3.utils.swt.SwtUtils;
import app.utils.widgets.tabs.ConnectionTabItem;

/**
 * Holds the saved query open in a tab, or the file the tab is bound to, and whether the tab's
 * text was changed since; the tab's tool tip names the query.
 */
public class ViewerFactory {

	private final ModelOwner owner;

	private final ConnectionTabItem tabItem;

	private BookmarkItem query;

	private String filePath;

	/**
	 * Cleared by setQuery and clearQuery, set by markModified.
	 */
	private boolean modified;

	public ViewerFactory(ModelOwner owner, ConnectionTabItem tabItem) {
		this.owner = owner;
		this.tabItem = tabItem;
	}

	public BookmarkItem getQuery() {
		return query;
	}

	public void setQuery(BookmarkItem query) {
		this.query = query;
		this.modified = false;
		showName();
	}

	public void clearQuery() {
		query = null;
		modified = false;
	}

	/** Removes the query's name from the tab. */
	public void clearView() {
		showName();
	}

	/** Binds the holder to a file instead of a saved query. */
	public void bindFile(String path) {
		this.filePath = path;
	}

	public String getFilePath() {
		return filePath;
	}

	public void markModified() {
		modified = true;
	}

	public boolean isModified() {
		return modified;
	}

	private void showName() {
		// Writes the tool tip only when the tab item is alive and the owner accepts the query as a
		// bookmark; otherwise the old text stays.
		if (!SwtUtils.isNullOrDisposed(tabItem) && owner.isBookmark(query)) {
			tabItem.setToolTipText(query.getName());
		}
	}

	/** Saves which saved query is open. */
	public void save(ComponentState state) {
		// A null query saves a null id.
		state.put("queryId", query == null ? null : query.getId());
	}

	/** Opens the saved query that was open, when it is still saved. */
	public void restore(ComponentState state) {
		Object id = state.get("queryId");
		// Looks the id up among the saved SQL items. An id that is no longer there leaves the
		// holder unchanged, and when several items match, the last one stays open.
		for (BookmarkItem item : BookmarkSettings.SQL.getItems()) {
			if (item.getId().equals(id)) {
				setQuery(item);
			}
		}
	}
}
