/*
 * Flattens the side's input roots into one pre-order list of nodes and scans forward from the
 * current selection for the next node worth stopping at, wrapping at the end. On a hit it selects
 * that node, selects its counterpart on the opposite side when there is one, and redraws the
 * connectors.
 */
package app.sync.ui;

import java.util.List;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;

import dbdoc.utils.document.DiffKind;
import dbdoc.utils.document.DocumentEventListener;
import dbdoc.utils.document.DocumentRoot;
import t3.utils.merge.MergeSide;

/**
 * Moves the selection of one side to the next field that differs from the other side (after the
 * selected one, wrapping around), and selects its counterpart on the other side.
 */
class DiffNavigator {

	private final SyncViewContainer view;
	private final MergeSide side;

	DiffNavigator(SyncViewContainer view, MergeSide side) {
		this.view = view;
		this.side = side;
	}

	void navigate() {
		TreeViewer viewer = view.viewOf(side).getTreeView().getViewer();
		List<DocumentEventListener> nodes = new java.util.ArrayList<>();
		Object input = viewer.getInput();
		if (input instanceof List) {
			for (Object root : (List<?>) input) {
				for (Object node : ((DocumentRoot) root).getPreOrderNodes()) {
					nodes.add((DocumentEventListener) node);
				}
			}
		}
		Object selected = ((IStructuredSelection) viewer.getSelection()).getFirstElement();
		// indexOf gives -1 when nothing is selected, so the scan starts at the first node; an
		// empty list skips the loop entirely.
		int start = nodes.indexOf(selected);
		for (int i = 1; i <= nodes.size(); i++) {
			DocumentEventListener node = nodes.get((start + i) % nodes.size());
			// Stops at differing leaves, or at a one-sided composite, so that a whole subtree
			// missing on the other side counts as one stop.
			if (node.style() != DiffKind.IDENTICAL && (node.getChildren().isEmpty() || node.style().isOneSided())) {
				viewer.setSelection(new StructuredSelection(node), true);
				if (node.counterpart() != null) {
					view.viewOf(side.getOppositeLocation()).getTreeView().getViewer().setSelection(new StructuredSelection(node.counterpart()), true);
				}
				view.refreshConnectors();
				return;
			}
		}
	}
}
