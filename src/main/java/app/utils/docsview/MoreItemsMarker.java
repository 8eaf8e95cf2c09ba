/*
 * A plain value object that holds the count of unshown items for the placeholder child. The count
 * is fixed at construction and is not updated.
 */
package app.utils.docsview;

/**
 * The last child of a node whose children are shown in part: stands for the items not shown yet
 * ("(N more...)"); double-clicking it shows more.
 */
public class MoreItemsMarker {

	private final int remainingCount;

	public MoreItemsMarker(int remainingCount) {
		this.remainingCount = remainingCount;
	}

	/** How many items are not shown yet. */
	public int getRemainingCount() {
		return remainingCount;
	}
}
