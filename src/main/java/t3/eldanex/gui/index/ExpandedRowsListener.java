/*
 * Reacts to every expand or collapse by saving the current set of expanded index names.
 */
package t3.eldanex.gui.index;

import org.eclipse.jface.viewers.ITreeViewerListener;
import org.eclipse.jface.viewers.TreeExpansionEvent;

/*
 * Keeps the names of the expanded rows of the index manager when a row opens or closes.
 */
class ExpandedRowsListener implements ITreeViewerListener {
	final IndexManagerTab owner;

	ExpandedRowsListener(IndexManagerTab owner) {
		this.owner = owner;
	}

	@Override
	public void treeExpanded(TreeExpansionEvent event) {
		// Deferred to the UI loop so the save reads the tree after the change has taken effect;
		// the tab may have been closed by then, hence the check.
		owner.getDisplay().asyncExec(() -> {
			if (!owner.isDisposed()) {
				owner.saveExpandedNames();
			}
		});
	}

	@Override
	public void treeCollapsed(TreeExpansionEvent event) {
		treeExpanded(event);
	}
}
