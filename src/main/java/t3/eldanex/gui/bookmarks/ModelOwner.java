/*
 * Sets what a tab must do to show saved queries. Implementers supply the connection bar, the
 * session and saveItem, and the default methods combine them. applyItem stores the selection in
 * the session and shows its name. save and saveAs decide whether saveItem overwrites or creates.
 * afterBookmarkSave is the step after a write: it may apply the item and always refreshes the
 * window's actions.
 */
package t3.eldanex.gui.bookmarks;

import app.eldanex.gui.ConnectionBarView;

/**
 * A tab that can show a saved query: it names the open query in its connection bar, keeps the
 * selection in its {@link ContextSession} and saves queries.
 */
public interface ModelOwner {

	/**
	 * Returns the view naming the open saved query.
	 */
	ConnectionBarView getConnectionBar();

	/**
	 * Returns the tab's saved-query session.
	 */
	ContextSession getSession();

	/**
	 * Tells whether the saved query can be opened in this tab.
	 */
	boolean canOpenItem(BookmarkItem item);

	/**
	 * Saves the tab's current query, either over the given saved query ({@code updateSource}) or
	 * as a new one.
	 */
	void saveItem(BookmarkItem item, boolean updateSource);

	/**
	 * Marks the saved query as open in the tab and names it in the connection bar.
	 */
	default void applyItem(BookmarkItem item) {
		// The session is updated before the bar, so getSelectedItem already returns the new item
		// when the name shows. Null both clears the selection and hides the name.
		getSession().setSelectedItem(item);
		applyItemName(item == null ? null : item.getName());
	}

	/**
	 * Shows the name of the open saved query in the connection bar; null hides it.
	 */
	default void applyItemName(String name) {
		ConnectionBarView bar = getConnectionBar();
		// Skips the bar when the tab has none or its widget is disposed, so a call after the tab
		// closed does nothing.
		if (bar != null && !bar.isDisposed()) {
			bar.setItemName(name);
		}
	}

	/**
	 * Returns the saved query open in the tab, or null.
	 */
	default BookmarkItem getSelectedItem() {
		return getSession().getSelectedItem();
	}

	/**
	 * Called after a saved query was written: when it now stands for the tab's content
	 * ({@code applicable}) it becomes the open query, otherwise the actions are refreshed only.
	 */
	/**
	 * Main menu "Save query": updates the selected saved query with the view's content, or saves
	 * it as a new one when none is selected.
	 */
	default void save() {
		BookmarkItem selected = getSelectedItem();
		// With an item selected, this overwrites it, because updateSource is true. With none,
		// saveItem gets null and false and saves a new query.
		saveItem(selected, selected != null);
	}

	/**
	 * Main menu "Save query as": saves the view's content as a new saved query.
	 */
	default void saveAs() {
		// The selected item is still passed and may be null, but updateSource is always false, so
		// a new query is written.
		saveItem(getSelectedItem(), false);
	}

	default void afterBookmarkSave(BookmarkItem item, boolean applicable) {
		if (applicable) {
			applyItem(item);
		}
		// Runs whether or not the item was applied, so the save actions follow the write either
		// way.
		getSession().updateActions();
	}
}
