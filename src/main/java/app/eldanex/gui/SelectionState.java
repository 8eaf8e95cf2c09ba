/*
 * Immutable three-flag summary of one selection source, built by of from tree data, or NONE when
 * nothing matches.
 */
package app.eldanex.gui;

import t3.utils.tree.CollectionRef;

/**
 * A snapshot of what one source (the tree's collections, the tree's views, the active tab) offers
 * to the Collection menu's "Open ... Tab" and "Copy ..." items.
 */
final class SelectionState {

	/** Nothing to act on. */
	static final SelectionState NONE = new SelectionState(false, false, false);

	/** There is something to open or copy. */
	final boolean view;

	/** More than one item (labels turn plural). */
	final boolean collection;

	/** The item is a view, which opens in a view tab. */
	final boolean viewTab;

	SelectionState(boolean view, boolean collection, boolean viewTab) {
		this.view = view;
		this.collection = collection;
		this.viewTab = viewTab;
	}

	/**
	 * The state of the selected tree data: its collections ({@code views} false) or its views
	 * ({@code views} true). Other selected nodes are not counted.
	 */
	static SelectionState of(Object[] data, boolean views) {
		int count = 0;
		if (data != null) {
			for (Object item : data) {
				if (item instanceof CollectionRef ref && ref.isView() == views) {
					count++;
				}
			}
		}
		// Example: two collections and one view with views false counts 2 and gives true, true,
		// false. With views true it counts 1 and gives true, false, true. Null data or no match
		// returns the shared NONE.
		return count == 0 ? NONE : new SelectionState(true, count > 1, views);
	}
}
