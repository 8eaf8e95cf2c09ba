/*
 * Shows a count as one line of text in the graphical plan. setText both stores the text and
 * resizes the node, and draw skips a null text.
 */
package t3.utils.explain.ui.tree.node;

import org.eclipse.swt.graphics.GC;

import t3.utils.explain.ui.Cell;
import t3.utils.explain.ui.Viewport;
import t3.utils.tree.ui.AppWindow;
import t3.utils.tree.ui.TreeElement;

/**
 * Document count of the graphical plan, in compact form.
 */
public class TreeCountNode extends t3.utils.tree.node.CountNode implements TreeElement {

	public TreeCountNode(Cell parent) {
		super(parent);
	}

	@Override
	public void setText(String text) {
		// The text must not be null here: its length sets the width, even though draw tolerates
		// null.
		super.setText(text);
		// One horizontal unit per character, one vertical unit high.
		setWidth(text.length() * getHorizontalUnit());
		setHeight(getVerticalUnit());
	}

	@Override
	public String getText() {
		return super.getText();
	}

	@Override
	protected void paint(Viewport viewport) {
		AppWindow.paint(this, viewport);
	}

	@Override
	public void draw(GC gc) {
		if (getText() != null)
			gc.drawText(getText(), 0, 0, true);
	}
}
