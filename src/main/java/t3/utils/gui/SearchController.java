/*
 * Contract between a find/replace bar and the content it searches. The bar calls find to count
 * matches, selectMatch to step through them by index and clearMatches to remove their marks. It
 * turns highlighting or filtering on and off with setSearchActive. The defaults describe find-only
 * content: replacing is off, the replace calls do nothing and find-next is allowed.
 */
package t3.utils.gui;

/**
 * What a {@link FindReplaceBar} searches in: finds and selects the matches, replaces them and is
 * told when the bar opens and closes.
 */
public interface SearchController {

	/**
	 * Searches again for the text.
	 *
	 * @param requery true when the content may have changed since the last search
	 * @return the number of matches
	 */
	int find(String searchText, boolean matchCase, boolean requery);

	/** Selects the match with this zero-based index; false when it no longer exists. */
	boolean selectMatch(int matchIndex);

	/** Removes the marks of the last search. */
	void clearMatches();

	/** The selected text of the searched content, "" when there is none. */
	String getSelectedText();

	/** The number of items a filtering (find-only) bar shows "n of" in its status. */
	int getItemCount();

	/** Turns searching (highlighting or filtering) on or off. */
	void setSearchActive(boolean active);

	/** True to keep searching active although the search text became empty. */
	default boolean keepsSearchActive() {
		// By default, a search text that becomes empty lets searching turn off.
		return false;
	}

	void setFindBarVisible(boolean visible);

	/** Called after the bar was hidden. */
	default void onFindBarClosed() {
	}

	/** Opens the bar, with the replace row when showReplace is set. */
	void openFindBar(boolean show, boolean showReplace);

	default boolean canReplace() {
		// Find-only by default. A controller that replaces must override this together with
		// replace and replaceAll.
		return false;
	}

	default boolean canFindNext() {
		return true;
	}

	/** Replaces the match with this index. */
	default void replace(int matchIndex, String replacement) {
	}

	/** Replaces every match of the search text. */
	default void replaceAll(String searchText, String replacement, boolean matchCase) {
	}
}
