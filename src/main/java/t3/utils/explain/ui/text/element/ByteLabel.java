package t3.utils.explain.ui.text.element;

import t3.utils.explain.ui.Cell;
import t3.utils.explain.ui.Viewport;
import t3.utils.tree.node.TextNode;
import t3.utils.tui.element.TextCanvas;
import t3.utils.tui.element.ElementBuilder;

/**
 * Single-line text element.
 */
public class ByteLabel extends TextNode implements ElementBuilder {
  /**
   * Creates text label element.
   *
   * @param cell box origin and size in parent coordinate system
   */
  public ByteLabel(Cell cell) {
    super(cell);
  }

  @Override
  public void setText(final String text) {
    super.setText(text);
    // The width equals the character count of the text, and the label is always a single row. An
    // empty text gives width 0.
    setWidth(getText().length());
    setHeight(1);
  }

  @Override
  public void paint(Viewport raw) {
    ((TextCanvas) raw).putString(0, 0, getText());
  }
}
