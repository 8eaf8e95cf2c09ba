package t3.utils.tree.ui;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;

import t3.utils.explain.ui.Cell;
import t3.utils.gui.theming.Theme;

/**
 * A tree element that measures itself first and then pads, widens and centres its children.
 */
public interface Layoutable extends TreeElement {

	@Override
	public int getWidth();
	public void setWidth(int w);

	@Override
	public int getHeight();
	public void setHeight(int h);

	public List getChildren();

	public void layoutSelf();

	public default void drawBorder(GC gc) {
		Color color = Theme.getColorOrDefault("text", getSystemColor(SWT.COLOR_BLACK));
		gc.setForeground(color);

		// Border
		gc.drawRectangle(0, 0, getWidth() - 1, getHeight() - 1);
	}
	
	// The non-standard "layout" call allows the current view to be laid first
	// w is the width of the parent before the child is laid
	public default void layoutChildren(int w) {
		// The view has to measure itself before the padding is added, because the new height
		// builds on the measured one.
		layoutSelf();
		// Adds both paddings to the height; each padding is half the vertical unit.
		int h = getHeight() + horizontalPadding() + verticalPadding();
		setHeight(h);

		// Then lay out the children
		for (Cell cell : (List<Cell>) getChildren()) {
			// Shift down by the top padding
			int y = cell.getY() + horizontalPadding();
			cell.setY(y);
		}

		// Then adjust the width depending on available space
		int L = getWidth() + marginWidth() + marginHeight();
		// The width never drops below the parent's width w, so sibling views line up at the
		// widest.
		setWidth(Math.max(w, L));

		// And recenter the children
		centerChildren();
	}

	/**
	 * Centres each child horizontally; if a child is wider than this view its x becomes negative.
	 */
	public default void centerChildren() {
		for (Cell cell : (List<Cell>) getChildren()) {
			int dx = (getWidth() - cell.getWidth()) / 2;
			cell.setX(dx);
		}
	}

	public default int horizontalPadding() {
		return getVerticalUnit() / 2;
	}

	public default int verticalPadding() {
		return getVerticalUnit() / 2;
	}

	public default int marginWidth() {
		return 2 * getHorizontalUnit();
	}

	public default int marginHeight() {
		return 2 * getHorizontalUnit();
	}

}
