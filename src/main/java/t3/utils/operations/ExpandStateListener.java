/*
 * Copies the tree viewer's expand and collapse events onto the TreeNode elements.
 * TaskQueue.refreshTree reads that flag back before it discards the old nodes, so a rebuilt tree
 * keeps the user's expansions.
 */
package t3.utils.operations;

import org.eclipse.jface.viewers.ITreeViewerListener;
import org.eclipse.jface.viewers.TreeExpansionEvent;

import t3.utils.tasks.TreeNode;

/**
 * Records on each node whether the user expanded or collapsed it, so the Operations tree keeps
 * that state when it is rebuilt.
 */
class ExpandStateListener implements ITreeViewerListener {
	final OperationTreeViewer viewer;

	ExpandStateListener(OperationTreeViewer viewer) {
		this.viewer = viewer;
	}

	@Override
	public void treeExpanded(TreeExpansionEvent event) {
		// Elements of other types are ignored, because only a TreeNode carries the expanded flag.
		if (event.getElement() instanceof TreeNode) {
			((TreeNode) event.getElement()).setExpanded(true);
		}
	}

	@Override
	public void treeCollapsed(TreeExpansionEvent event) {
		if (event.getElement() instanceof TreeNode) {
			((TreeNode) event.getElement()).setExpanded(false);
		}
	}
}
