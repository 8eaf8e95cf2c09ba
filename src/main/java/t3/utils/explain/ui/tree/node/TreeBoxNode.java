/*
 * Draws the arrows of the graphical plan and decides which clicks land on them. setLine must come
 * before setPath, because setPath sizes the cell from the arrow width. draw then strokes the path
 * shifted down by half that width and fills a triangular head.
 */
package t3.utils.explain.ui.tree.node;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;

import t3.utils.explain.ui.Cell;
import t3.utils.explain.ui.Dimension;
import t3.utils.explain.ui.Viewport;
import t3.utils.tree.node.BoxNode;
import t3.utils.tree.ui.AppWindow;
import t3.utils.tree.ui.TreeElement;

/**
 * A connector of the graphical plan: a line along a path of points, with an arrow head at the last
 * point when the arrow width is larger than the line width. Points are relative to the cell, and the
 * path runs half an arrow width below the cell's top.
 */
public class TreeBoxNode extends BoxNode implements TreeElement {

	private Dimension[] path = new Dimension[0];
	private int lineWidth = 1;
	private int arrowWidth = 1;
	private Color color = null;

	public TreeBoxNode(Cell parent) {
		super(parent);
	}

	public void setLine(int lineWidth, Color color, int arrowWidth) {
		// The line is clamped to at least 1, and the arrow is never narrower than the line; when
		// the two widths are equal, no head is drawn.
		this.lineWidth = Math.max(1, lineWidth);
		this.color = color;
		this.arrowWidth = Math.max(this.lineWidth, arrowWidth);
	}

	public void setPath(Dimension... path) {
		this.path = path;
		int width = 0;
		int height = 0;
		for (Dimension p : path) {
			width = Math.max(width, p.first);
			height = Math.max(height, p.second);
		}
		// The cell is the path's furthest point plus one arrow width in each direction; for
		// example, the path (24,0) to (0,0) with arrow 7 gives 31 by 7.
		setWidth(width + arrowWidth);
		setHeight(height + arrowWidth);
	}

	public int getLineWidth() {
		return lineWidth;
	}

	public int getArrowWidth() {
		return arrowWidth;
	}

	@Override
	protected void paint(Viewport viewport) {
		AppWindow.paint(this, viewport);
	}

	@Override
	protected boolean hasCell(Viewport viewport, int x, int y) {
		// Hit when within half an arrow width of a segment.
		int off = arrowWidth / 2;
		// Each segment's bounding box is widened by half the arrow width on both sides. Vertically
		// it reaches one offset below the drawn line, so a diagonal segment is hit anywhere in its
		// whole box.
		for (int i = 1; i < path.length; i++) {
			int x0 = Math.min(path[i - 1].first, path[i].first) - off;
			int x1 = Math.max(path[i - 1].first, path[i].first) + off;
			int y0 = Math.min(path[i - 1].second, path[i].second);
			int y1 = Math.max(path[i - 1].second, path[i].second) + 2 * off;
			if (x >= x0 && x <= x1 && y >= y0 && y <= y1)
				return true;
		}
		return false;
	}

	@Override
	public void draw(GC gc) {
		// Fewer than two points draw nothing, which also keeps the index path.length - 2 valid
		// below.
		if (path.length < 2)
			return;
		int off = arrowWidth / 2;
		Color foreground = gc.getForeground();
		Color background = gc.getBackground();
		if (color != null) {
			gc.setForeground(color);
			gc.setBackground(color);
		} else {
			// With no colour set, the background takes the foreground, so the head is filled in
			// the line colour.
			gc.setBackground(foreground);
		}
		gc.setLineWidth(lineWidth);
		gc.setLineCap(SWT.CAP_FLAT);
		int[] points = new int[path.length * 2];
		for (int i = 0; i < path.length; i++) {
			points[2 * i] = path[i].first;
			points[2 * i + 1] = path[i].second + off;
		}
		gc.drawPolyline(points);
		if (arrowWidth > lineWidth) {
			Dimension from = path[path.length - 2];
			Dimension to = path[path.length - 1];
			// dx and dy give the -1, 0 or 1 direction of the last segment, and the head's base
			// sits one arrow width back. For example, from (24,0) to (0,0) with arrow 7, dx is -1
			// and the points are (0,3), (7,6) and (7,0), giving a head that points left.
			int dx = Integer.signum(to.first - from.first);
			int dy = Integer.signum(to.second - from.second);
			int tx = to.first;
			int ty = to.second + off;
			// Triangle pointing along the last segment.
			gc.fillPolygon(new int[] { tx, ty,
					tx - dx * arrowWidth - dy * off, ty - dy * arrowWidth - dx * off,
					tx - dx * arrowWidth + dy * off, ty - dy * arrowWidth + dx * off });
		}
		// Puts back the saved colours and a width of 1, so later drawing does not inherit this
		// arrow's settings.
		gc.setLineWidth(1);
		gc.setForeground(foreground);
		gc.setBackground(background);
	}
}
