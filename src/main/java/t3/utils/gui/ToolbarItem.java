/*
 * Hooks a tab implements to join the window toolbar's bookmark, save and redo actions. Every
 * method has a default, so a tab overrides only what it supports; the defaults do nothing and
 * return false.
 */
package t3.utils.gui;

import t3.utils.saved.ui.dialog.ShareOperation;

/**
 * A tab that takes part in the window toolbar's bookmark, save and redo actions. A tab that
 * offers none of them keeps the defaults, which do nothing and report the action unavailable.
 */
public interface ToolbarItem {

	/**
	 * Opens the tab's bookmarks.
	 */
	default void onBookmarks() {
	}

	/**
	 * Tells whether the active editor of the tab can be saved.
	 */
	default boolean canSaveActive() {
		return false;
	}

	/**
	 * Applies a save/share action to the active editor; returns true when it was done.
	 */
	default boolean applyEditorAction(ShareOperation operation) {
		return false;
	}

	/**
	 * Tells whether the active editor has something to redo.
	 */
	default boolean canRedoActive() {
		return false;
	}
}
