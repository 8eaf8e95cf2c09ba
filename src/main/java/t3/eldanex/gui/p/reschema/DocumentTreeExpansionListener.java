/*
 * Feeds nodes into the view's documentTree as the user expands the tree, one level per expansion.
 */
package t3.eldanex.gui.p.reschema;

import java.util.List;

import org.eclipse.jface.viewers.ITreeViewerListener;
import org.eclipse.jface.viewers.TreeExpansionEvent;

import dbdoc.utils.document.DocumentEventListener;

/**
 * On each expansion, adds every child of the expanded node to the view's document tree; collapsing
 * removes nothing.
 */
class DocumentTreeExpansionListener implements ITreeViewerListener {

	final DocumentTreeView view;

	DocumentTreeExpansionListener(DocumentTreeView view) {
		this.view = view;
	}

	/**
	 * Collapsing is ignored, so nodes stay in documentTree once they were added.
	 */
	@Override
	public void treeCollapsed(TreeExpansionEvent event) {
		// nothing to do
	}

	@Override
	public void treeExpanded(TreeExpansionEvent event) {
		DocumentEventListener node = (DocumentEventListener)event.getElement();
		// The raw children list is cast unchecked, so a non-listener child fails here with
		// ClassCastException.
		for (DocumentEventListener child : (List<DocumentEventListener>)node.getChildren()) {
			// Only the direct children are added; grandchildren follow when their own parent is
			// expanded.
			this.view.documentTree.add(child);
		}
	}
}
