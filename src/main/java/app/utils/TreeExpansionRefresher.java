/*
 * Refreshes a tree node's label in the owner's viewer whenever the node is expanded or collapsed,
 * running the update through SwtUtils.runForWidget.
 */
package app.utils;

import org.eclipse.swt.events.TreeAdapter;
import org.eclipse.swt.events.TreeEvent;

import t3.utils.swt.SwtUtils;

class TreeExpansionRefresher extends TreeAdapter {
	final StageTreePanel owner;

	TreeExpansionRefresher(StageTreePanel owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void treeCollapsed(TreeEvent e) {
		// With null properties, the viewer refreshes all of the element's labels.
		SwtUtils.runForWidget(e.item, ()-> owner.viewer.update(e.item.getData(), null));
	}

	@Override
	public void treeExpanded(TreeEvent e) {
		SwtUtils.runForWidget(e.item, ()-> owner.viewer.update(e.item.getData(), null));
	}
}
