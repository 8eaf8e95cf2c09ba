/*
 * Callback set a tab implements for the window's menus; only the two sub-tab moves report back,
 * and all other calls return nothing.
 */
package app.utils;

/**
 * A tab the window's menus act on: file operations, showing its item in the connection tree and
 * moving between its own sub-tabs.
 */
public interface ViewHost {

	void performOperation(GlobalOperation operation);

	void revealInNavigator();

	/** Moves the keyboard focus back to the tab's top level. */
	void resetTabFocus();

	/** Selects the next sub-tab; false when the tab leaves it to the window. */
	boolean nextTab();

	/** Selects the previous sub-tab; false when the tab leaves it to the window. */
	boolean previousTab();
}
