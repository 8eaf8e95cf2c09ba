package app.utils;

/**
 * A view with inner tab levels that keyboard traversal (next/previous page) can move through
 * before the window moves on to the next top-level tab.
 */
public interface FocusNavigable {

	/**
	 * Puts traversal back on the top-level tab.
	 */
	void resetFocusArea();

	/**
	 * Moves to the next inner tab; returns false when the view did not handle the traversal.
	 */
	boolean traverseForward();

	/**
	 * Moves to the previous inner tab; returns false when the view did not handle the traversal.
	 */
	boolean traverseBackward();
}
