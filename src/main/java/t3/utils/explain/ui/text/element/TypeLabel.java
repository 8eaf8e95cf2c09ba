package t3.utils.explain.ui.text.element;

import t3.utils.explain.ui.Cell;
import t3.utils.explain.ui.Viewport;
import t3.utils.tree.node.AnnotatedNode;
import t3.utils.tui.element.TextCanvas;
import t3.utils.tui.element.ElementBuilder;

/**
 * This element describes query operation type.
 */
public class TypeLabel extends AnnotatedNode implements ElementBuilder {
  private String label;

  /**
   * Creates operation type element.
   *
   * @param cell position in parent coordinate system
   */
  public TypeLabel(Cell cell) {
    super(cell);
  }

  /**
   * Configures the type label element.
   *
   * @param text message text
   */
  public void setLabel(final String text) {
    // A null text would throw here. The width is the length of the label, and the label is painted
    // on a single row.
    this.label = text;
    setWidth(label.length());
    setHeight(1);
  }

  @Override
  protected void paint(Viewport raw) {
    ((TextCanvas) raw).putString(0, 0, label);
  }
}
