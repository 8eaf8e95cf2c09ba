/*
 * Both public methods post their work through runAsync for the viewer's UI thread, so a worker
 * thread can hand over items without touching widgets. fillItems replaces the input and carries
 * over the expanded elements. finishUpdate may expand everything while filters are active, and
 * updateColumns sets header visibility and packs the columns.
 */
package t3.eldanex.gui.bookmarks;

import static t3.utils.swt.SwtUtils.runAsync;

import java.util.List;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;

/**
 * Fills a tree viewer with the items of a model. Items may be handed over from any thread; the
 * viewer is filled on its UI thread, keeping the expanded nodes.
 */
class TreeUpdater {

	protected final TreeViewer viewer;
	protected final Tree tree;
	private final boolean showHeader;
	private final boolean showFilter;

	/**
	 * @param showHeader whether the tree shows its column headers
	 * @param showFilter whether an update ends with every node expanded while the viewer filters,
	 *                   so that the matches inside folders show
	 */
	TreeUpdater(TreeViewer viewer, boolean showHeader, boolean showFilter) {
		this.viewer = viewer;
		this.tree = viewer.getTree();
		this.showHeader = showHeader;
		this.showFilter = showFilter;
	}

	/** Shows the items. */
	public void refreshItems(List items) {
		runAsync(viewer, () -> fillItems(items, viewer));
	}

	/** Ends an update. */
	public void finishUpdate() {
		runAsync(viewer, () -> {
			// Expanding everything only while at least one filter is set leaves the user's
			// expanded nodes alone in an unfiltered tree.
			if (showFilter && viewer.getFilters().length > 0) {
				viewer.expandAll();
			}
		});
	}

	/** Sets the items as the viewer's input; the nodes expanded before stay expanded. */
	protected void fillItems(List items, TreeViewer target) {
		// The expanded elements are read before setInput, because setInput rebuilds the tree. They
		// are matched again by equality, so a node stays open only if the new items hold an equal
		// element.
		Object[] expanded = target.getExpandedElements();
		target.setInput(items);
		target.setExpandedElements(expanded);
	}

	/** Fits the columns to their content. */
	protected void updateColumns() {
		tree.setHeaderVisible(showHeader);
		// pack sizes each column to its widest content, so this gives useful widths only once the
		// items are shown.
		for (TreeColumn column : tree.getColumns()) {
			column.pack();
		}
	}
}
