/*
 * A node tree viewer holding a back reference to its panel, so code that has only the viewer can
 * reach the panel through getPanel.
 */
package app.eldanex.gui;

import org.eclipse.swt.widgets.Tree;

import t3.utils.tree.NodeTreeViewer;

/**
 * The viewer of a {@link ConnectionTreePanel}'s tree; it knows the panel it belongs to.
 */
class ConnectionTreeViewer extends NodeTreeViewer {

	final ConnectionTreePanel panel;

	ConnectionTreeViewer(ConnectionTreePanel panel, Tree tree) {
		super(tree);
		this.panel = panel;
	}

	public ConnectionTreePanel getPanel() {
		return panel;
	}
}
