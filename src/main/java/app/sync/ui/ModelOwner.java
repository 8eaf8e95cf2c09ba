/*
 * Callback through which a side view reports row changes to its container.
 */
package app.sync.ui;

/**
 * The container of a side view, told when the view's rows moved (expanded, collapsed, selected)
 * so that it can line the two sides up again.
 */
public interface ModelOwner {

	void viewChanged(SortOrder view);
}
