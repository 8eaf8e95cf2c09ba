/*
 * Mouse-track handler on TreeView's canvas. When the pointer rests, it sets the tooltip to the
 * text of the titled section of the cell under the pointer. When the pointer leaves, it clears the
 * hover highlight.
 */
package t3.utils.tree.ui;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.widgets.Composite;

import t3.utils.explain.ui.Cell;
import t3.utils.explain.ui.Section;
import t3.utils.explain.ui.TitledSection;

class NodeHoverListener extends MouseTrackAdapter {
	
	final TreeView treeView;

	final Composite composite;

	NodeHoverListener(TreeView treeView, Composite composite) {
		this.treeView = treeView;
		this.composite = composite;
	}

	@Override
	public void mouseHover(MouseEvent e) {
		// Stays null when no cell or no titled section is under the pointer, which clears the
		// tooltip.
		String tip = null;

		Cell hovered = treeView.nodeAt(e.x, e.y);
		if (hovered != null) {
			Section section = hovered.getSection();
			if (section instanceof TitledSection)
				tip = ((TitledSection)section).getText();
		}
		
		composite.setToolTipText(tip);

		super.mouseHover(e);
	}

	@Override
	public void mouseExit(MouseEvent e) {
		treeView.clearHover();
	}

}
