package t3.utils.tree.ui;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Transform;

import t3.utils.explain.ui.Canvas;
import t3.utils.explain.ui.Cell;
import t3.utils.explain.ui.Viewport;

/**
 * Graphical plan view. Visiting collects the stages; at the end the tree view is sized to them and
 * rendered into an image, during which {@link #drawAll(GC)} draws every stage with the image's GC.
 */
public class AppWindow extends Canvas {

	/** Margin in pixels around the drawing. */
	private static final int MARGIN = 20;

	private final List<Cell> cells = new ArrayList<>();
	private GC gc = null;

	@Override
	public void visitBegin() {
		cells.clear();
	}

	@Override
	public void visit(Cell cell) {
		cells.add(cell);
	}

	@Override
	public void visitEnd() {
		if (getPresenter() == null || !(getPresenter().getWidget() instanceof TreeView))
			return;
		int width = 0;
		int height = 0;
		for (Cell cell : cells) {
			width = Math.max(width, cell.getRight());
			height = Math.max(height, cell.getBottom());
		}
		TreeView view = (TreeView) getPresenter().getWidget();
		view.setSize(width + MARGIN, height + MARGIN);
		view.render();
	}

	/**
	 * Draws the collected stages with the given GC.
	 */
	public void drawAll(GC gc) {
		this.gc = gc;
		try {
			for (Cell cell : cells)
				cell.draw(this);
		} finally {
			this.gc = null;
		}
	}

	GC getGC() {
		return gc;
	}

	@Override
	public Viewport createState(Cell cell) {
		return new Region(this, cell.getX(), cell.getY(), cell.getWidth(), cell.getHeight());
	}

	/**
	 * Draws a cell through its {@link TreeElement#draw(GC)} with the GC moved to the cell's corner,
	 * and records the cell's absolute location for hit highlighting.
	 */
	public static void paint(Cell cell, Viewport viewport) {
		Region region = (Region) viewport;
		cell.setLocation(new Point(region.getLeft(), region.getTop()));
		GC gc = region.getGC();
		if (gc == null || !(cell instanceof TreeElement))
			return;
		Transform transform = new Transform(gc.getDevice());
		try {
			transform.translate(region.getLeft(), region.getTop());
			gc.setTransform(transform);
			((TreeElement) cell).draw(gc);
		} finally {
			gc.setTransform(null);
			transform.dispose();
		}
	}

	/**
	 * Pixel region of one cell.
	 */
	public static class Region extends Viewport {

		Region(AppWindow owner, int x, int y, int width, int height) {
			super(owner, x, y, width, height);
		}

		public int getLeft() {
			return getOriginX();
		}

		public int getTop() {
			return getOriginY();
		}

		public GC getGC() {
			return ((AppWindow) getOwner()).getGC();
		}

		@Override
		public Viewport forPlan(Cell cell) {
			return new Region((AppWindow) getOwner(), getOriginX() + cell.getX(), getOriginY() + cell.getY(),
					cell.getWidth(), cell.getHeight());
		}
	}
}
