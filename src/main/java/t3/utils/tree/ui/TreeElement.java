/*
 * Sets the contract for drawable plan elements: size, drawing and parent are left to implementers,
 * while default methods supply the fixed units, the first child of a Cell and system colours.
 */
package t3.utils.tree.ui;

import java.util.List;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Display;

import t3.utils.explain.ui.Cell;

/**
 * An element of the graphical plan tree. It draws itself with a GC whose origin is the element's own
 * top-left corner; sizes are given in pixels, built from the horizontal and vertical units.
 */
public interface TreeElement {

	/** Pixels of one horizontal unit (about one character). */
	int HORIZONTAL_UNIT = 8;
	/** Pixels of one vertical unit (about one text line). */
	int VERTICAL_UNIT = 16;

	public int getWidth();

	public int getHeight();

	public void draw(GC gc);

	public Cell getParent();

	/** Parents are fixed when a cell is created, so this does nothing by default. */
	public default void setParent(Cell cell) {
	}

	/** The first nested cell, or null. */
	public default Cell getChild() {
		if (this instanceof Cell) {
			// Only a Cell with at least one child gives a result; every other implementer, and a
			// Cell with an empty list, gets null.
			List children = ((Cell) this).getChildren();
			return children.isEmpty() ? null : (Cell) children.get(0);
		}
		return null;
	}

	public default int getHorizontalUnit() {
		return HORIZONTAL_UNIT;
	}

	public default int getVerticalUnit() {
		return VERTICAL_UNIT;
	}

	public default Color getSystemColor(int id) {
		// Uses the display of the current thread when it has one, and otherwise the default
		// display.
		Display display = Display.getCurrent() != null ? Display.getCurrent() : Display.getDefault();
		return display.getSystemColor(id);
	}
}
