/*
 * A contract for tab content that can be asked about unsaved work and can close its own tab. Every
 * method has a default. A close request comes through closeTab, and handleTaskEvent lets an
 * implementation set result.cancelled. onEvent and confirmClose only forward to those two.
 * getTaskInfo gives the task model behind the tab, or null.
 */
package app.utils;

import app.task.ui.TaskModel;

/**
 * Content of a main-window tab that closes itself: it can be asked about unsaved work before the
 * tab closes ({@link #handleTaskEvent}) and can close its tab ({@link #closeTab}). Tabs built on
 * a task also give their {@link TaskModel}.
 */
public interface ClosableTab {

	/**
	 * Asks the user what to do with unsaved work before the tab closes; an implementation that
	 * keeps the tab open sets {@code result.cancelled}. The default has nothing to ask.
	 */
	default void handleTaskEvent(PromptResult result) {
	}

	/**
	 * Closes the tab.
	 *
	 * @param allowSave true when the tab may close without asking about unsaved changes
	 * @return true when the tab closed
	 */
	default boolean closeTab(boolean allowSave) {
		// Only content that is also a t3.utils.swt.tabs.ActiveView closes by default; anything
		// else returns false and its tab stays open.
		if (this instanceof t3.utils.swt.tabs.ActiveView view) {
			t3.utils.swt.tabs.DocWriter item = view.getTabItem();
			if (item != null && !item.isDisposed()) {
				// Disposing the item is what closes the tab; an item that is missing or already
				// disposed gives false.
				item.dispose();
				return true;
			}
		}
		return false;
	}

	/** Same as {@link #handleTaskEvent(PromptResult)}. */
	default void onEvent(PromptResult result) {
		handleTaskEvent(result);
	}

	/** Same as {@link #closeTab(boolean)}. */
	default boolean confirmClose(boolean allowSave) {
		return closeTab(allowSave);
	}

	/**
	 * The task the tab edits, or null for a tab without a task.
	 */
	default TaskModel getTaskInfo() {
		return null;
	}
}
