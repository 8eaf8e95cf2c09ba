/*
 * Shows a result text line and, when the total query time is known (non-negative), a duration
 * label below it. After layout the duration label is pinned near the right edge.
 */
package t3.utils.explain.ui.text.element;

import t3.utils.explain.ui.Cell;
import t3.utils.explain.ui.TitledSection;
import t3.utils.explain.ui.Viewport;
import t3.utils.tree.node.ResultNode;
import t3.utils.tui.element.Box;
import t3.utils.tui.element.TextCanvas;

/**
 * This element shows the result text and the total query duration.
 */
public class TotalTimeNode extends ResultNode implements Box {
  DurationLabel durationLabel = null;

  /**
   * Creates total query time element.
   *
   * @param cell total time container position
   */
  public TotalTimeNode(Cell cell) {
    super(cell);
  }

  public void setText(String text) {
    final ByteLabel totalCount = newLabel(text);
    totalCount.setOriginY(0);
    // A negative total means the time is unknown, so no duration label is created.
    final long duration = getTotalMillis();
    if (duration >= 0L) {
      durationLabel = newQueryCanvas(duration);
      // Places the duration on the text label's end row, below the result text.
      durationLabel.setOriginY(totalCount.getEndY());
      durationLabel.setPlanOverride(new TitledSection("Total request duration",
          String.format("The entire query took %d millisecond(s) to run", duration)));
    }
    layout(10);
    // Runs after layout so that getWidth reflects the laid-out size. For example, width 30 and
    // label width 6 give x 22.
    updateDurationLabel();
  }

  private void updateDurationLabel() {
    if (durationLabel != null) {
      durationLabel.setOriginX(getWidth() - durationLabel.getWidth() - 2);
    }
  }

  @Override
  public void setWidth(int width) {
    super.setWidth(width);
    centerChildren();
  }

  @Override
  public void paint(Viewport raw) {
    draw((TextCanvas) raw);
  }
}
