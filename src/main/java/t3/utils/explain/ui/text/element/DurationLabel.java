package t3.utils.explain.ui.text.element;

import t3.utils.explain.ui.Cell;
import t3.utils.explain.ui.Viewport;
import t3.utils.tree.node.DurationNode;
import t3.utils.tui.element.TextCanvas;
import t3.utils.tui.element.ElementBuilder;

/**
 * This element presents query execution time.
 */
public class DurationLabel extends DurationNode implements ElementBuilder {
  /**
   * Creates query duration element.
   *
   * @param cell position in parent coordinate system
   */
  public DurationLabel(Cell cell) {
    super(cell);
  }

  @Override
  public void setDuration(long duration) {
    super.setDuration(duration);
    // The size is recomputed from the formatted text every time the duration changes, so callers
    // can right-align the label by its width.
    setWidth(getText().length());
    setHeight(1);
  }

  @Override
  public void paint(Viewport raw) {
    ((TextCanvas) raw).putString(0, 0, getText());
  }
}
