/*
 * Draws its text on a canvas in colours that setColors overrides, falling back to the control's
 * own colours while those are null. It sizes itself to the text plus a margin.
 */
package t3.eldanex.mongodb.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

/**
 * A label of the query builder that paints its text itself, in the colours a drag hovering over it
 * sets (see {@link #setColors}).
 */
abstract class PaintedLabel extends Canvas
{
  private String text = "";
  private Color background, foreground;

  PaintedLabel(Composite parent, String text) {
    super(parent, SWT.NONE);

    this.text = text;
    addPaintListener(e -> {
      e.gc.setBackground(background != null ? background : getBackground());
      e.gc.setForeground(foreground != null ? foreground : getForeground());
      e.gc.fillRectangle(getClientArea());
      // The text is drawn 2 pixels in from the top left, transparently, over the rectangle just
      // filled.
      e.gc.drawText(this.text, 2, 2, true);
    });
  }

  String getText() {
    return text;
  }

  /** The colours the text is painted in. */
  void setColors(Color background, Color foreground) {
    this.background = background;
    this.foreground = foreground;
    redraw();
  }

  @Override
  public Point computeSize(int wHint, int hHint, boolean changed) {
    GC gc = new GC(this);
    Point size = gc.textExtent(text);
    // The GC holds a native resource, so it is disposed as soon as the text is measured.
    gc.dispose();
    // Example: text measuring 40 by 15 gives 44 by 19, a 2 pixel margin on each side. A given hint
    // is used as it is.
    return new Point(wHint == SWT.DEFAULT ? size.x + 4 : wHint, hHint == SWT.DEFAULT ? size.y + 4 : hHint);
  }
}
