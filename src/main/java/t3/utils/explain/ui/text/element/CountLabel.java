package t3.utils.explain.ui.text.element;

import t3.utils.explain.ui.Cell;
import t3.utils.explain.ui.Viewport;
import t3.utils.tree.node.CountNode;
import t3.utils.tui.element.TextCanvas;
import t3.utils.tui.element.ElementBuilder;

/**
 * This element presents document counts.
 */
public class CountLabel extends CountNode implements ElementBuilder {
  /**
   * Creates document count element. 
   * 
   * @param cell initial position in parent coordinate system
   */
  public CountLabel(Cell cell) {
    super(cell);
  }

  @Override
  public void setCount(long value) {
    super.setCount(value);
    // The width tracks the formatted count text, so callers can right-align the label using
    // getWidth.
    setWidth(getText().length());
    setHeight(1);
  }

  @Override
  public void paint(Viewport raw) {
    ((TextCanvas)raw).putString(0, 0, getText());
  }
}
