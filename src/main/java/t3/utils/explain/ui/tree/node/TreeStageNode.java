/*
 * Draws one stage box of the graphical plan. setDocument turns the stage title, plus an optional
 * timing line, into text lines and re-runs layout. layoutSelf sizes the box from those lines, and
 * draw centres each line.
 */
package t3.utils.explain.ui.tree.node;

import org.eclipse.swt.graphics.GC;

import t3.utils.explain.StageBase;
import t3.utils.explain.ui.Cell;
import t3.utils.explain.ui.TitledSection;
import t3.utils.explain.ui.Viewport;
import t3.utils.tree.node.StageNode;
import t3.utils.tree.ui.AppWindow;
import t3.utils.tree.ui.Layoutable;

/**
 * A stage box of the graphical plan: the stage title, one line per title line, and the time the
 * stage added when known. Its section is the stage's help text.
 */
public class TreeStageNode extends StageNode implements Layoutable {

	private String[] lines = new String[0];

	public TreeStageNode(Cell parent) {
		super(parent);
	}

	@Override
	public void setDocument(StageBase document) {
		super.setDocument(document);
		String title = document.getTitle();
		lines = title == null ? new String[0] : title.split("\n");
		// The "+Nms" line is added only for default stages whose added time is non-negative.
		if (document.isDefault() && document.getAddedMillis() >= 0L) {
			String[] withTime = java.util.Arrays.copyOf(lines, lines.length + 1);
			withTime[lines.length] = "+" + document.getAddedMillis() + "ms";
			lines = withTime;
		}
		String help = document.getHelpText();
		if (help != null)
			setPlanOverride(new TitledSection(title == null ? "" : title, help));
		layoutChildren(0);
	}

	@Override
	public void layoutSelf() {
		int chars = 0;
		for (String line : lines)
			chars = Math.max(chars, line.length());
		setWidth(chars * getHorizontalUnit());
		// The width is the longest line in units. The height is at least one unit, so an empty
		// title still gets a visible box.
		setHeight(Math.max(1, lines.length) * getVerticalUnit());
	}

	@Override
	protected void paint(Viewport viewport) {
		AppWindow.paint(this, viewport);
	}

	@Override
	public void draw(GC gc) {
		drawBorder(gc);
		int y = horizontalPadding();
		for (String line : lines) {
			// For example, a box 80 wide at unit 8 and a 4-character line give x = (80 - 32) / 2 =
			// 24.
			int x = (getWidth() - line.length() * getHorizontalUnit()) / 2;
			gc.drawText(line, x, y, true);
			y += getVerticalUnit();
		}
	}
}
