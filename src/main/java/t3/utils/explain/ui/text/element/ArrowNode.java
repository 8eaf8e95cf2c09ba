package t3.utils.explain.ui.text.element;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import t3.utils.explain.ui.Cell;
import t3.utils.explain.ui.Dimension;
import t3.utils.explain.ui.Viewport;
import t3.utils.tree.node.BoxNode;
import t3.utils.tui.element.TextCanvas;
import t3.utils.tui.element.ElementBuilder;

/**
 * Arrow element made of horizontal and vertical segments, connecting query stages.
 */
public class ArrowNode extends BoxNode implements ElementBuilder {
  /**
   * The path points in the order they were given; paint walks them from first to last.
   */
  private List<Dimension> points = new ArrayList<>();
  /**
   * Canvas cells this arrow actually wrote during paint, used by hasCell for hit testing.
   */
  private Set<Dimension> cells = new HashSet<>();

  /**
   * Creates arrow node.
   *
   * @param cell arrow position
   */
  public ArrowNode(Cell cell) {
    super(cell);
  }

  /**
   * Describes arrow path.
   * <p>
   * Arrow path is specified as a list of absolute positions in ASCII canvas.
   * In order to form a valid path, each two adjacent coordinate points should
   * share the same <code>x</code>, xor the same <code>y</code> but not both.
   *
   * @param coords path points
   */
  public void setPath(final Dimension... coords) {
    // Each adjacent pair must differ in exactly one axis, so a repeated point or a diagonal step
    // is rejected. setPath appends to any existing points, so it is meant to be called only once.
    if (coords.length < 2) {
      throw new IllegalArgumentException("expected at least two arrow path points");
    }
    Dimension last = null;
    for (final Dimension coordinate : coords) {
      if (last != null && !(coordinate.first == last.first && coordinate.second != last.second
          || coordinate.second == last.second && coordinate.first != last.first)) {
        throw new IllegalArgumentException("ascii arrows support only horizontal and vertical segments");
      }
      points.add(coordinate);
      last = coordinate;
    }
    // setup exact X layout
    final int minX = (int) points.stream().map(p -> p.first).reduce(Integer.MAX_VALUE, Integer::min);
    setOriginX(minX);
    // setup exact Y layout
    final int minY = (int) points.stream().map(p -> p.second).reduce(Integer.MAX_VALUE, Integer::min);
    setOriginY(minY);
    // width is the largest X displacement
    final int maxX = (int) points.stream().map(p -> p.first).reduce(Integer.MIN_VALUE, Integer::max);
    setWidth(maxX - getOriginX() + 1);
    // height is the largest Y displacement
    final int maxY = (int) points.stream().map(p -> p.second).reduce(Integer.MIN_VALUE, Integer::max);
    setHeight(maxY - getOriginY() + 1);
  }

  @Override
  public void paint(Viewport raw) {
    // Positions are relative to the arrow's origin. After the loop they hold the last cell drawn,
    // where the tail arrowhead overwrites the end cap.
    int xlast = 0;
    int ylast = 0;
    Character tail = null;
    final Iterator iterator = points.iterator();
    // setPath guarantees at least two points, but paint on an arrow with no path would throw here.
    Dimension prev = (Dimension) iterator.next();
    while (iterator.hasNext()) {
      final Dimension point = (Dimension) iterator.next();
      // vertical line
      int xstep = 0;
      int ystep = 0;
      if (point.first == prev.first && point.second != prev.second) {
        final int length;
        final Character head;
        final Character body;
        final Character side2;
        if (point.second > prev.second) {
          head = '\u2577';
          body = '\u2502';
          side2 = '\u2575';
          tail = '\u25BC';
          ystep = 1;
          // The length includes both endpoints. For example, going from y = 2 to y = 5 gives 4
          // cells: the head, 2 body cells and the end cap.
          length = point.second - prev.second + 1;
        } else {
          head = '\u2575';
          body = '\u2502';
          side2 = '\u2577';
          tail = '\u25B2';
          ystep = -1;
          length = prev.second - point.second + 1;
        }
        // put the head
        final int xstart = prev.first - getOriginX();
        final int ystart = prev.second - getOriginY();
        drawCell(raw, xstart, ystart, head);
        xlast = xstart + xstep;
        ylast = ystart + ystep;
        // put the body
        for (int i = 0; i < length - 2; i++) {
          // Each segment starts by drawing its head over the previous segment's end cap, so
          // corners show the later segment's head glyph.
          drawCell(raw, xlast, ylast, body);
          xlast += xstep;
          ylast += ystep;
        }
        // put the side 2
        drawCell(raw, xlast, ylast, side2);
      } else if (point.second == prev.second && point.first != prev.first) {
        final int length;
        final Character head;
        final Character body;
        final Character side2;
        if (point.first > prev.first) {
          head = '\u2576';
          body = '\u2500';
          side2 = '\u2574';
          tail = '\u25BA';
          xstep = 1;
          length = point.first - prev.first + 1;
        } else {
          head = '\u2574';
          body = '\u2500';
          side2 = '\u2576';
          tail = '\u25C4';
          xstep = -1;
          length = prev.first - point.first + 1;
        }
        // put the head
        final int xstart = prev.first - getOriginX();
        final int ystart = prev.second - getOriginY();
        drawCell(raw, xstart, ystart, head);
        xlast = xstart + xstep;
        ylast = ystart + ystep;
        // put the body
        for (int i = 0; i < length - 2; i++) {
          drawCell(raw, xlast, ylast, body);
          xlast += xstep;
          ylast += ystep;
        }
        // put the side 2
        drawCell(raw, xlast, ylast, side2);
      } else {
        throw new IllegalArgumentException("ascii arrows support only horizontal and vertical segments");
      }
      prev = point;
    }
    // put the tail
    drawCell(raw, xlast, ylast, tail);
  }

  //
  // Utility
  //

  private void drawCell(Viewport raw, int col, int row, Character ch) {
    // Only cells that the canvas reports as written are recorded, so hit testing ignores clipped
    // cells.
    final boolean patched = ((TextCanvas) raw).putChar(col, row, ch);
    if (patched) {
      cells.add(new Dimension(col, row));
    }
  }

  @Override
  protected boolean hasCell(Viewport raw, int currentColumn, int currentRow) {
    return cells.contains(new Dimension(currentColumn, currentRow));
  }
}
