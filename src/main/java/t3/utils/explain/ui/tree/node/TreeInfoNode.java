/*
 * Shows a stage's read target as a framed label. setSummary stores the summary and sizes the
 * frame, and draw outlines the frame and writes the display name inside it.
 */
package t3.utils.explain.ui.tree.node;

import org.eclipse.swt.graphics.GC;

import t3.utils.explain.StageSummary;
import t3.utils.explain.ui.Cell;
import t3.utils.explain.ui.Viewport;
import t3.utils.tree.node.InfoNode;
import t3.utils.tree.ui.AppWindow;
import t3.utils.tree.ui.TreeElement;

/**
 * The target a stage reads (collection or index) in the graphical plan, shown as a framed label.
 */
public class TreeInfoNode extends InfoNode implements TreeElement {

	public TreeInfoNode(Cell parent) {
		super(parent);
	}

	public void setSummary(StageSummary summary) {
		setNodeInfo(summary);
		// The two extra units give one unit of margin on each side; a 5-character name at unit 8
		// is 56 wide.
		setWidth((getLabel().length() + 2) * getHorizontalUnit());
		setHeight(getVerticalUnit() * 3 / 2);
	}

	private String getLabel() {
		StageSummary summary = getNodeInfo();
		return summary == null ? "" : summary.getDisplayName();
	}

	@Override
	protected void paint(Viewport viewport) {
		AppWindow.paint(this, viewport);
	}

	@Override
	public void draw(GC gc) {
		gc.drawRectangle(0, 0, getWidth() - 1, getHeight() - 1);
		// Text drawn a quarter unit down is centred in the 1.5-unit-high frame.
		gc.drawText(getLabel(), getHorizontalUnit(), getVerticalUnit() / 4, true);
	}
}
