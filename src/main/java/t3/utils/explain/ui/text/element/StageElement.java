/*
 * Renders one query plan stage as a box. setDocument builds an icon heading chosen by the stage's
 * runtime class, one label per line of the stage title and, when isDefault holds and a
 * non-negative added time is known, a duration label. It then lays out the box and pins that
 * label, and sets a tooltip pairing the title with the stage input printed as BSON. The width and
 * height setters re-pin the duration label after every resize, so a container that enlarges the
 * box keeps the label in its lower right corner. Painting casts the viewport to TextCanvas.
 */
package t3.utils.explain.ui.text.element;

import org.bson.Document;

import t3.utils.explain.StageBase;
import t3.utils.explain.plan.CollectionScanPlan;
import t3.utils.explain.plan.IndexScanPlan;
import t3.utils.explain.stage.AggregationOperatorStage;
import t3.utils.explain.stage.OrStage;
import t3.utils.explain.stage.ProjectionPlainStage;
import t3.utils.explain.stage.ProjectionSimpleStage;
import t3.utils.explain.stage.ProjectionStage;
import t3.utils.explain.stage.ShardMergeStage;
import t3.utils.explain.stage.ShardMergeSortStage;
import t3.utils.explain.stage.ShardingFilterStage;
import t3.utils.explain.stage.SkipStage;
import t3.utils.explain.stage.SortBufferStage;
import t3.utils.explain.stage.SortKeyGeneratorStage;
import t3.utils.explain.stage.SortStage;
import t3.utils.explain.stage.SplitMergeStage;
import t3.utils.explain.stage.SingleShardStage;
import t3.utils.explain.stage.SubplanStage;
import t3.utils.explain.stage.TextMatchStage;
import t3.utils.explain.stage.TextStage;
import t3.utils.explain.stage.UnavailableStage;
import t3.utils.explain.stage.UnknownStage;
import t3.utils.explain.stage.UnsupportedStage;
import t3.utils.explain.stage.MultiIteratorStage;
import t3.utils.explain.stage.IdHackStage;
import t3.utils.explain.stage.GeoNear2DStage;
import t3.utils.explain.stage.FetchStage;
import t3.utils.explain.stage.FilterStage;
import t3.utils.explain.stage.EofStage;
import t3.utils.explain.stage.LimitStage;
import t3.utils.explain.stage.IndexScanStage;
import t3.utils.explain.stage.CountScanStage;
import t3.utils.explain.stage.CollectionScanStage;
import t3.utils.explain.ui.Cell;
import t3.utils.explain.ui.TitledSection;
import t3.utils.explain.ui.Viewport;
import t3.utils.tree.node.StageNode;
import t3.utils.tui.element.Box;
import t3.utils.tui.element.TextCanvas;
import t3.utils.serial.bson.printer.BsonPrinter;

/**
 * Represents a query plan stage.
 */
public class StageElement extends StageNode implements Box {
  /**
   * Stays null unless setDocument created a duration label, and updateDurationLabel does nothing
   * while it is null.
   */
  private DurationLabel durationLabel = null;

  /**
   * Creates query plan stage element.
   *
   * @param cell element position and size
   */
  public StageElement(Cell cell) {
    super(cell);
  }

  @Override
  public void setDocument(final StageBase document) {
    super.setDocument(document);

    // Stage type icon
    final TypeLabel type = newHeading(iconFor(getDocument()));
    type.setOriginY(0);

    // Splitting on newlines gives each title line its own single-line label, and the same array is
    // rejoined with spaces later for the tooltip heading.
    final String[] title = getDocument().getTitle().split("\n");
    // Stage title lines, below the icon
    int ypos = type.getEndY();
    for (int i = 0; i < title.length; i++) {
      final ByteLabel line = newLabel(title[ i ]);
      line.setOriginY(ypos++);
    }

    // Display the stage duration contribution, if known
    if (getDocument().isDefault()) {
      final long duration = getDocument().getAddedMillis();
      if (duration >= 0L) {
        durationLabel = newQueryCanvas(duration);
        // This row only reserves vertical space during layout, because updateDurationLabel later
        // moves the label to the box's bottom right.
        durationLabel.setOriginY(ypos++);
        durationLabel.setPlanOverride(new TitledSection("Stage duration",
            String.format("This stage added %d millisecond(s) to query running time", duration)));
      }
    }

    // updateDurationLabel must run after layout so that the label position is computed from the
    // size that layout settles on.
    layout(0);
    updateDurationLabel();

    // The tooltip body is the full input document of the stage, formatted by BsonPrinter, so
    // hovering shows the raw plan JSON.
    final Document jobject = document.getInput().getDocument();
    final String serserialized = new BsonPrinter().format(jobject).text;
    final TitledSection myTooltip = new TitledSection(String.join(" ", title), serserialized);
    setPlanOverride(myTooltip);
  }

  @Override
  public void setWidth(int width) {
    super.setWidth(width);
    // Re-pinning after centerChildren keeps the duration label anchored to the right edge,
    // wherever centering placed the children.
    centerChildren();
    updateDurationLabel();
  }

  @Override
  public void setHeight(int height) {
    super.setHeight(height);
    // A height change moves the label's row, so it is re-pinned here as well as on width changes.
    updateDurationLabel();
  }

  //
  // Utility
  //

  private void updateDurationLabel() {
    if (durationLabel != null) {
      // The label keeps a two-column right margin and sits two rows above the height: width 20,
      // label width 5 and height 6 give x 13 and y 4.
      durationLabel.setOriginX(getWidth() - durationLabel.getWidth() - 2);
      durationLabel.setOriginY(getHeight() - 2);
    }
  }

  @Override
  public void paint(Viewport raw) {
    draw((TextCanvas) raw);
  }

  /**
   * Tests the stage class in a fixed order and returns the first match, so an unmapped stage class
   * makes setDocument throw. Collection and index scans read isReverse from the input plan to pick
   * a down or up arrow, which requires that input to be the matching plan type.
   */
  private static String iconFor(final StageBase document) {
    if (document instanceof AggregationOperatorStage) {
      return "$";
    }
    if (document instanceof CollectionScanStage) {
      return ((CollectionScanPlan) document.getInput()).isReverse() ? "\u2193{}" : "\u2191{}";
    }
    if (document instanceof CountScanStage) {
      return "\u2193\u2261";
    }
    if (document instanceof EofStage) {
      return "\u00d8";
    }
    if (document instanceof FetchStage) {
      return "_id \u2192 {}";
    }
    if (document instanceof FilterStage) {
      return "\u2190Y";
    }
    if (document instanceof GeoNear2DStage) {
      return "2D";
    }
    if (document instanceof IdHackStage) {
      return "_id \u2192 {}";
    }
    if (document instanceof IndexScanStage) {
      return ((IndexScanPlan) document.getInput()).isReverse() ? "\u2193\u2261" : "\u2191\u2261";
    }
    if (document instanceof LimitStage) {
      return "\u2192\u2502";
    }
    if (document instanceof MultiIteratorStage) {
      return "\u2193\u2193";
    }
    if (document instanceof OrStage) {
      return "+Y";
    }
    if (document instanceof ProjectionSimpleStage) {
      return "{\u00B1}";
    }
    if (document instanceof ProjectionPlainStage) {
      return "{\u00B1}";
    }
    if (document instanceof ProjectionStage) {
      return "{\u00B1}";
    }
    if (document instanceof SingleShardStage) {
      return "\u2190=";
    }
    if (document instanceof ShardingFilterStage) {
      return "AA\u2190BA";
    }
    if (document instanceof ShardMergeStage) {
      return "\u2190C+A+B";
    }
    if (document instanceof ShardMergeSortStage) {
      return "\u2190A+B+C";
    }
    if (document instanceof SkipStage) {
      return "\u2502\u2192";
    }
    if (document instanceof SortBufferStage) {
      return "[AB]";
    }
    if (document instanceof SortStage) {
      return "ABC";
    }
    if (document instanceof SortKeyGeneratorStage) {
      return "{} \u2192 A";
    }
    if (document instanceof SplitMergeStage) {
      return "\u2190A+B";
    }
    if (document instanceof SubplanStage) {
      return "\u2190?\u2192";
    }
    if (document instanceof TextStage) {
      return "\u2190TXT";
    }
    if (document instanceof TextMatchStage) {
      return "~Y";
    }
    if (document instanceof UnknownStage) {
      return "??";
    }
    if (document instanceof UnsupportedStage) {
      return "N/A";
    }
    if (document instanceof UnavailableStage) {
      return "N/A";
    }
    throw new IllegalArgumentException(String.format("no icon for %s", document.getClass().getSimpleName()));
  }
}
