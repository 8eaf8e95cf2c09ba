/*
 * Mouse handler on TreeView's canvas. A right-button press opens the context menu, and a
 * left-button double-click opens the stage's JSON. Both map the point through display coordinates
 * back into the canvas. TreeView then acts on its current hovered cell, not on the coordinates.
 */
package t3.utils.tree.ui;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;

class NodeClickListener extends MouseAdapter {
	
	final TreeView treeView;

	final Composite composite;

	NodeClickListener(TreeView treeView, Composite composite) {
		this.treeView = treeView;
		this.composite = composite;
	}

	@Override
	public void mouseDown(MouseEvent e) {
		// Right button
		if (e.button == 3) {
			Point mouse = composite.toControl(composite.toDisplay(e.x, e.y));
			treeView.showContextMenu(mouse.x, mouse.y);
		}
	}

	@Override
	public void mouseDoubleClick(MouseEvent e) {
		if (e.button == 1) {
			Point mouse = composite.toControl(composite.toDisplay(e.x, e.y));
			treeView.openNode(mouse.x, mouse.y);
		}
	}

}
