/*
 * Shows the final result label of the graphical plan. setLabel stores the text and re-runs layout,
 * and layoutSelf sizes the node at one unit per character and one unit high.
 */
package t3.utils.explain.ui.tree.node;

import org.eclipse.swt.graphics.GC;

import t3.utils.explain.ui.Cell;
import t3.utils.explain.ui.Viewport;
import t3.utils.tree.node.ResultNode;
import t3.utils.tree.ui.AppWindow;
import t3.utils.tree.ui.Layoutable;

/**
 * The query result ("Result" or "Failure") at the end of the graphical plan, in a framed box.
 */
public class TreeResultNode extends ResultNode implements Layoutable {

	private String label = "";

	public TreeResultNode(Cell parent) {
		super(parent);
	}

	public void setLabel(String label) {
		// Must not be null, because layoutSelf reads its length.
		this.label = label;
		layoutChildren(0);
	}

	public String getLabel() {
		return label;
	}

	@Override
	public void layoutSelf() {
		setWidth(label.length() * getHorizontalUnit());
		setHeight(getVerticalUnit());
	}

	@Override
	protected void paint(Viewport viewport) {
		AppWindow.paint(this, viewport);
	}

	@Override
	public void draw(GC gc) {
		drawBorder(gc);
		gc.drawText(label, marginWidth() / 2, horizontalPadding(), true);
	}
}
