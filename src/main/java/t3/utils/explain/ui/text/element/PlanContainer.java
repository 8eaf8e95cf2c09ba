package t3.utils.explain.ui.text.element;

import java.util.ArrayList;
import java.util.List;

import app.utils.DateFormatter;
import t3.utils.explain.PlanStage;
import t3.utils.explain.StageBase;
import t3.utils.explain.StageSummary;
import t3.utils.explain.ui.Cell;
import t3.utils.explain.ui.Dimension;
import t3.utils.explain.ui.TitledSection;
import t3.utils.explain.ui.Viewport;
import t3.utils.tree.node.SpacerNode;
import t3.utils.tui.element.ElementBuilder;

/**
 * This element groups the rest into a generic query plan container.
 */
public class PlanContainer extends SpacerNode implements ElementBuilder {
  /**
   * Creates query plan container element.
   *
   * @param cell plan container position
   */
  public PlanContainer(Cell cell) {
    super(cell);
  }

  /**
   * Renders query plan tree.
   * <p>
   * Lays out the plan's stages left to right, followed by nested
   * containers for the child plans.
   *
   * @param root query plan root
   */
  public void layoutPlan(final PlanStage root) {
    // The children are raw-typed and are cast to PlanStage further down.
    final List children = root.getChildren();
    int kids_offset = 0; // parallel branches offset
    int node_height = 0; // row height
    int node_width = 0; // stage width
    int coord_x = 0; // offset counter
    int coord_y = 0; // row counter
    // Handle a special case of no-children,
    // 6 for post-children arrow
    kids_offset = children.isEmpty() ? 0 : 6 + 4 * (children.size() - 1);
    final List<StageElement> elements = new ArrayList<>();
    final List<ObjectHeader> labels = new ArrayList<>();
    final List<ArrowNode> arrows = new ArrayList<>();
    final List<ArrowNode> arrows2 = new ArrayList<>();
    final List<CountLabel> numbers = new ArrayList<>();
    final List<ByteLabel> labels3 = new ArrayList<>();
    final List<PlanContainer> canvases = new ArrayList<>();
    boolean first = true;
    for (final StageBase stage : root.getPlanStages()) {
      if (!first) {
        // Every stage after the first gets a connecting arrow on row 1. It runs right to left,
        // from 6 past the current x back to 2 before it.
        final ArrowNode arrow = newBox(
            new Dimension(coord_x + 6, 1),
            new Dimension(coord_x - 2, 1));
        arrow.setPlanOverride(new TitledSection("Stage execution step",
            "This arrow indicates processing of the documents within the same stage"));
        arrows.add(arrow);
        // The next stage starts 3 columns before the arrow's right end, so the two overlap
        // slightly.
        coord_x += arrow.getWidth() - 3;
        node_height = Math.max(node_height, arrow.getHeight());
        // row count
        final long processed = stage.getRowCount();
        // A negative row count means it is unknown, and no count label is added.
        if (processed >= 0L) {
          final CountLabel work = newCountElement(processed);
          work.setOriginX(arrow.getEndX() - work.getWidth() - 1);
          work.setOriginY(arrow.getOriginY() - 1);
          work.setPlanOverride(new TitledSection("Document(s) examined",
              String.format("%d document(s)", processed)));
          numbers.add(work);
        }
      }
      // Stage query plan element
      final StageElement stageElement = newCanvas(stage);
      stageElement.setOriginX(coord_x);
      // layout quirk
      if (stageElement.getHeight() < 2 + children.size()) {
        stageElement.setHeight(2 + children.size());
      }
      elements.add(stageElement);
      // Get direct access to I/O statistics
      final StageSummary summary = stage.getSummary();
      if (summary != null) {
        // Object header below the stage box
        final ObjectHeader header = newElementAt(summary, stageElement.getWidth() - 6, stageElement.getWidth() * 2);
        // re-layout query plan stage size to header
        if (stageElement.getWidth() < header.getWidth()) {
          stageElement.setWidth(header.getWidth());
        }
        header.setOriginX(stageElement.getOriginX() + (stageElement.getWidth() - header.getWidth()) / 2);
        header.setOriginY(stageElement.getEndY() + 1);
        labels.add(header);
        // optional I/O attributes
        final long dataSize = summary.getEstimatedBytes();
        final long ioCount = summary.getIoCount();
        // I/O access arrow, random or sequential
        final ArrowNode arrow;
        // Stages that need a fetch get a zigzag arrow that runs from the stage centre down to the
        // header. Other stages get an L-shaped arrow along the header's left side.
        if (stage.needsFetch()) {
          arrow = newBox(
              new Dimension(stageElement.getOriginX() + stageElement.getWidth() / 2, stageElement.getEndY() - 1),
              new Dimension(stageElement.getOriginX() + stageElement.getWidth() / 2, stageElement.getEndY()),
              new Dimension(header.getOriginX() + 2, stageElement.getEndY()),
              new Dimension(header.getOriginX() + 2, header.getOriginY() + 1));
          arrow.setPlanOverride(new TitledSection("Random I/O operation",
              String.format("The zigzag arrow indicates that the target %s is accessed in random order",
                  summary.getType().toLowerCase()))
          );
          // The byte label appears only when both the I/O count and the estimated size are
          // non-negative. The count itself appears only inside the tooltip.
          if (ioCount >= 0L) {
            final TitledSection ioTooltip = new TitledSection("I/O operation count",
                String.format("%d I/O operation(s)%s", ioCount,
                    dataSize >= 0L ? String.format(", estimated %d byte(s)", dataSize) : ""));
            // random IO arrow, ioCount & dataSize
            if (dataSize >= 0L) {
              final ByteLabel textNode = newLabel(DateFormatter.formatBytes(dataSize));
              textNode.setOriginY(stageElement.getEndY());
              textNode.setOriginX(stageElement.getOriginX() + stageElement.getWidth() / 2 + 2);
              textNode.setPlanOverride(ioTooltip);
              labels3.add(textNode);
            }
          }
        } else {
          arrow = newBox(
              new Dimension(header.getOriginX() + 2, stageElement.getEndY() - 1),
              new Dimension(header.getOriginX() + 2, header.getOriginY() + 1),
              new Dimension(header.getEndX() - 4, header.getOriginY() + 1));
          arrow.setPlanOverride(new TitledSection("Sequential I/O operation",
              String.format("The L-shaped arrow indicates that the target %s is accessed sequentially",
                  summary.getType().toLowerCase())));
          if (ioCount >= 0L) {
            final TitledSection ioTooltip = new TitledSection("I/O operation count",
                String.format("%d I/O operation(s)%s", ioCount,
                    dataSize >= 0L ? String.format(", estimated %d byte(s)", dataSize) : ""));
            // sequential IO arrow, ioCount & dataSize
            if (dataSize >= 0L) {
              final ByteLabel textNode = newLabel(DateFormatter.formatBytes(dataSize));
              textNode.setOriginY(stageElement.getEndY());
              textNode.setOriginX(header.getOriginX() + 4);
              textNode.setPlanOverride(ioTooltip);
              labels3.add(textNode);
            }
          }
        }
        // Keep building coordinate space
        arrows.add(arrow);
        // The column advances by the wider of the stage and its header, so the next stage clears
        // both of them.
        coord_x += Math.max(stageElement.getWidth(), header.getWidth());
        node_height = Math.max(node_height, header.getEndY() - stageElement.getOriginY());
      } else {
        // Keep building coordinate space
        coord_x += stageElement.getWidth();
        node_height = Math.max(node_height, stageElement.getHeight());
      }
      first = false;
    }
    // Lay out each of the child plans, stacked vertically
    for (int i = 0; i < children.size(); i++) {
      final PlanStage child = (PlanStage) children.get(i);
      // Nested container for the child plan
      final PlanContainer container = newTooltip(child);
      // Child containers are stacked at a common x. Each one after the first gets one blank row
      // above it.
      container.setOriginX(coord_x + kids_offset);
      // layout quirk
      if (i == 0) {
        container.setOriginY(coord_y);
        coord_y = container.getHeight();
      } else {
        container.setOriginY(coord_y + 1);
        coord_y += container.getHeight() + 1;
      }
      // Keep track of the widest branch
      node_width = Math.max(node_width, container.getWidth());
      // Define the final layout
      canvases.add(container);
      // Arrow from the child plan into this plan's stages,
      // shape is based on the child index
      final ArrowNode arrow2;
      if (i == 0) {
        // The first child lines up with row 1 and feeds straight into the stage arrow row.
        arrow2 = newBox(
            new Dimension(coord_x + kids_offset, 1),
            new Dimension(coord_x - 2, 1));
      } else {
        arrow2 = newBox(
            new Dimension(coord_x + kids_offset, container.getOriginY() + 1),
            new Dimension(coord_x + kids_offset - 4 * i - 1, container.getOriginY() + 1),
            new Dimension(coord_x + kids_offset - 4 * i - 1, i + 1),
            new Dimension(coord_x - 2, i + 1));
      }
      arrows2.add(arrow2);
      arrow2.setPlanOverride(new TitledSection("Next stage",
          "This arrow indicates transfer of the documents to the next stage"));
      // N documents returned by each child
      final long work = child.getNReturned();
      if (work >= 0L) {
        final CountLabel count = newCountElement(work);
        count.setOriginX(coord_x + kids_offset - count.getWidth());
        // The count sits just above the arrow's lowest row and is right-aligned to the child
        // container's left edge.
        count.setOriginY(arrow2.getEndY() - 2);
        count.setPlanOverride(new TitledSection("Document count",
            String.format("%d document(s)", work)));
        numbers.add(count);
      }
    }
    // Adjust the final size
    setWidth(coord_x + kids_offset + node_width);
    setHeight(Math.max(node_height, coord_y));
    // Add all the child elements
    elements.forEach(this::addCell);
    canvases.forEach(this::addCell);
    labels.forEach(this::addCell);
    arrows.forEach(this::addCell);
    arrows2.forEach(this::addCell);
    labels3.forEach(this::addCell);
    numbers.forEach(this::addCell);
  }

  @Override
  public void paint(Viewport raw) {
    // nothing to paint, the child elements paint themselves
  }

  @Override
  protected boolean hasCell(Viewport raw, int currentColumn, int currentRow) {
    // The container never owns any cells itself, so hits fall through to its children.
    return false;
  }
}
