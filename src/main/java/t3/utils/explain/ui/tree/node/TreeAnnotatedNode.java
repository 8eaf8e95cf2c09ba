/*
 * Shows a one-line text label in the graphical plan. The label is sized at one horizontal unit per
 * character and one vertical unit high, and painted through AppWindow.
 */
package t3.utils.explain.ui.tree.node;

import org.eclipse.swt.graphics.GC;

import t3.utils.explain.ui.Cell;
import t3.utils.explain.ui.Viewport;
import t3.utils.tree.node.AnnotatedNode;
import t3.utils.tree.ui.AppWindow;
import t3.utils.tree.ui.TreeElement;

/**
 * Operation type label of the graphical plan.
 */
public class TreeAnnotatedNode extends AnnotatedNode implements TreeElement {

	/**
	 * Starts empty so that draw never receives null before setLabel is called.
	 */
	private String label = "";

	public TreeAnnotatedNode(Cell parent) {
		super(parent);
	}

	public void setLabel(String label) {
		this.label = label;
		// The label must not be null, because its length sets the width; for example, 6 characters
		// at a unit of 8 give 48.
		setWidth(label.length() * getHorizontalUnit());
		setHeight(getVerticalUnit());
	}

	public String getLabel() {
		return label;
	}

	@Override
	protected void paint(Viewport viewport) {
		AppWindow.paint(this, viewport);
	}

	@Override
	public void draw(GC gc) {
		gc.drawText(label, 0, 0, true);
	}
}
