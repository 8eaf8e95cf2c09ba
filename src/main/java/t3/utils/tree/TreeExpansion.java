/*
 * Offers static helpers that act on a viewer's current selection: expand and collapse loop over
 * every selected element, and the Recursively variants only forward to them with the same flag.
 * isLastVisibleItem works on the SWT items directly, walking from an item up to the root.
 */
package t3.utils.tree;

import org.eclipse.jface.viewers.AbstractTreeViewer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Expands and collapses the selected elements of a tree viewer, one level or recursively, and
 * tells whether a tree item is the last one a user can see.
 */
public final class TreeExpansion {

	private TreeExpansion() {
	}

	/**
	 * Expands each selected element: one level, or all levels below it when {@code recursive}.
	 */
	public static void expand(AbstractTreeViewer viewer, boolean recursive) {
		for (Object element : ((IStructuredSelection) viewer.getStructuredSelection()).toList()) {
			// Level 1 opens only the element's own children; ALL_LEVELS opens every descendant.
			viewer.expandToLevel(element, recursive ? AbstractTreeViewer.ALL_LEVELS : 1);
		}
	}

	/**
	 * Collapses each selected element; when {@code recursive}, its expanded descendants too.
	 */
	public static void collapse(AbstractTreeViewer viewer, boolean recursive) {
		for (Object element : ((IStructuredSelection) viewer.getStructuredSelection()).toList()) {
			if (recursive) {
				viewer.collapseToLevel(element, AbstractTreeViewer.ALL_LEVELS);
			} else {
				viewer.setExpandedState(element, false);
			}
		}
	}

	public static void expandRecursively(AbstractTreeViewer viewer, boolean recursive) {
		expand(viewer, recursive);
	}

	public static void collapseRecursively(AbstractTreeViewer viewer, boolean recursive) {
		collapse(viewer, recursive);
	}

	/**
	 * True when no visible item follows {@code item}: it is the last of its siblings and each of
	 * its ancestors is the last of theirs, and it is collapsed or has no children.
	 */
	public static boolean isLastVisibleItem(TreeItem item) {
		// An expanded item with children shows them below itself, so it cannot be the last one
		// visible.
		if (item.getExpanded() && item.getItemCount() > 0) {
			return false;
		}
		for (TreeItem current = item; current != null; current = current.getParentItem()) {
			TreeItem parent = current.getParentItem();
			// A top-level item has no parent item, so its siblings are taken from the Tree itself.
			TreeItem[] siblings = parent != null ? parent.getItems() : current.getParent().getItems();
			// Example: for top-level items [A, B] with B expanded to [C], C is last under B and B
			// is last at the top, so C is the last visible item; A fails at once because B follows
			// it.
			if (siblings[siblings.length - 1] != current) {
				return false;
			}
		}
		return true;
	}
}
