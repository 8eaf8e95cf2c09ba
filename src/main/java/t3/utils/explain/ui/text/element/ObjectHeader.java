package t3.utils.explain.ui.text.element;

import app.utils.DateFormatter;
import t3.utils.explain.StageSummary;
import t3.utils.explain.plan.stage.summary.CollectionScanSummary;
import t3.utils.explain.plan.stage.summary.StageSummaryRow;
import t3.utils.explain.ui.Cell;
import t3.utils.explain.ui.Viewport;
import t3.utils.tree.node.InfoNode;
import t3.utils.tui.element.TextCanvas;
import t3.utils.tui.element.Box;

/**
 * Storage object information: icon, type and name.
 */
public class ObjectHeader extends InfoNode implements Box {
  /**
   * Creates storage object information element.
   *
   * @param cell box origin and size in parent coordinate system
   */
  public ObjectHeader(Cell cell) {
    super(cell);
  }

  @Override
  public void setNodeInfo(final StageSummary document) {
    super.setNodeInfo(document);
    final TypeLabel type = newHeading(iconFor(getNodeInfo()));
    type.setOriginY(0);
    final ByteLabel label = newLabel(getNodeInfo().getType());
    label.setOriginY(1);
  }

  /**
   * Constructs the object header element title.
   *
   * @param stageHeight outer stage canvas height
   * @param stageWidth  outer stage canvas width
   */
  public void layoutTitle(final int stageHeight, final int stageWidth) {
    // The display name is cut to the stage width minus 4, so that it fits inside the box borders.
    final ByteLabel text = newLabel(DateFormatter.truncate(getNodeInfo().getDisplayName(), stageWidth - 4));
    text.setOriginY(2);
    // layoutTitle must run after setNodeInfo, because it reads getNodeInfo and adds the third row
    // below the icon and the type.
    layout(stageHeight);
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

  /**
   * Any summary type other than a row or a collection scan throws an exception.
   */
  private static String iconFor(final StageSummary document) {
    if (document instanceof StageSummaryRow) {
      return "{}";
    }
    if (document instanceof CollectionScanSummary) {
      return "\u2261\u2261";
    }
    throw new IllegalArgumentException(String.format("no icon for %s", document.getClass().getSimpleName()));
  }
}
