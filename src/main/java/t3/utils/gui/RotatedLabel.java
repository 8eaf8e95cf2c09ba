/*
 * Canvas that draws one text turned about the centre of its client area. The constructor and
 * setText store the text, with null becoming "". computeSize measures the text with a temporary GC
 * and returns the bounding box of the turned text plus padding. The paint listener draws the text
 * through a transform. The angle is fixed once the label is built.
 */
package t3.utils.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.Transform;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

/**
 * A label whose text is drawn turned by an angle in degrees (e.g. -90 for text running bottom to
 * top in a vertical tab), centred in the label. Its preferred size is that of the turned text.
 */
public class RotatedLabel extends Canvas {

	/**
	 * Space added on each side of the bounding box of the turned text.
	 */
	private static final int PADDING = 4;

	private String text;

	private final float angle;

	public RotatedLabel(Composite parent, String text, float angle) {
		super(parent, SWT.DOUBLE_BUFFERED);
		this.text = text == null ? "" : text;
		this.angle = angle;
		addPaintListener(e -> paint(e.gc));
	}

	public String getText() {
		return text;
	}

	/** Sets the text; call {@link #redraw()} (or lay the parent out) to show it. */
	public void setText(String text) {
		checkWidget();
		this.text = text == null ? "" : text;
	}

	public float getAngle() {
		return angle;
	}

	@Override
	public Point computeSize(int wHint, int hHint, boolean changed) {
		checkWidget();
		Point extent = textExtent();
		double radians = Math.toRadians(angle);
		double cos = Math.abs(Math.cos(radians));
		double sin = Math.abs(Math.sin(radians));
		// Bounding box of the turned text rectangle. For a 60x14 extent at -90 degrees, cos is 0
		// and sin is 1, so the width is 14 + 8 = 22 and the height is 60 + 8 = 68. At 0 degrees
		// the size is 68x22.
		int width = (int) Math.ceil(extent.x * cos + extent.y * sin) + 2 * PADDING;
		int height = (int) Math.ceil(extent.x * sin + extent.y * cos) + 2 * PADDING;
		// A hint other than SWT.DEFAULT wins over the computed size in that dimension.
		return new Point(wHint == SWT.DEFAULT ? width : wHint, hHint == SWT.DEFAULT ? height : hHint);
	}

	private Point textExtent() {
		// A GC made here must be disposed, hence the finally. The font is set so the measured
		// extent matches what paint draws.
		GC gc = new GC(this);
		try {
			gc.setFont(getFont());
			return gc.textExtent(text);
		} finally {
			gc.dispose();
		}
	}

	private void paint(GC gc) {
		Rectangle area = getClientArea();
		gc.setFont(getFont());
		gc.setForeground(getForeground());
		Point extent = gc.textExtent(text);
		Transform transform = new Transform(getDisplay());
		try {
			// The origin moves to the centre before rotating, so the text turns about the centre.
			// Drawing at minus half the extent then centres the text on that point.
			transform.translate(area.x + area.width / 2f, area.y + area.height / 2f);
			transform.rotate(angle);
			gc.setTransform(transform);
			// The last argument true draws the text without filling its background box.
			gc.drawText(text, -extent.x / 2, -extent.y / 2, true);
			// The transform is cleared so that later drawing with this GC is no longer turned.
			gc.setTransform(null);
		} finally {
			transform.dispose();
		}
	}
}
