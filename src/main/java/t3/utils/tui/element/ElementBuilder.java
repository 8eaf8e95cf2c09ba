/*
 * Default methods that create each text plan element through the presenter's factory, parent it to
 * currentCell(), set it up with one value and pass it to addCell before returning it. Implementers
 * supply only context(), addCell and currentCell. factory() casts the presenter's factory to
 * ElementFactory, so every builder method needs a presenter whose factory is one.
 */
package t3.utils.tui.element;

import t3.utils.explain.PlanStage;
import t3.utils.explain.StageBase;
import t3.utils.explain.StageSummary;
import t3.utils.explain.ui.Cell;
import t3.utils.explain.ui.Dimension;
import t3.utils.explain.ui.PlanPresenter;
import t3.utils.explain.ui.text.element.ArrowNode;
import t3.utils.explain.ui.text.element.ByteLabel;
import t3.utils.explain.ui.text.element.CountLabel;
import t3.utils.explain.ui.text.element.DurationLabel;
import t3.utils.explain.ui.text.element.ObjectHeader;
import t3.utils.explain.ui.text.element.PlanContainer;
import t3.utils.explain.ui.text.element.StageElement;
import t3.utils.explain.ui.text.element.TotalTimeNode;
import t3.utils.explain.ui.text.element.TypeLabel;

/**
 * Builder methods for model elements. Each element is created by the factory
 * with the current cell as parent and then added.
 */
public interface ElementBuilder
{

    /**
     * Source of the factory for every builder method; it is read again on each build.
     */
    PlanPresenter context();

    /**
     * Receives each element only after it has been created and configured, so it always sees a
     * fully set-up element.
     */
    void addCell(Cell element);

    /**
     * Parent handed to the factory for the next element; it is read before addCell, so changes
     * made inside addCell affect only later elements.
     */
    Cell currentCell();

    /**
     * Create and attach a new arrow along the given path
     * @return the arrow for additional elements or updates
     */
    default ArrowNode newBox(Dimension ... nodeStack)
    {
      ArrowNode rect = factory().newArrow(currentCell());
      rect.setPath(nodeStack);
      addCell(rect);
      return rect;
    }

    default CountLabel newCountElement(long nReturned)
    {
        CountLabel result = factory().newCountLabel(currentCell());
        result.setCount(nReturned);
        addCell(result);
        return result;
    }

    default DurationLabel newQueryCanvas(long duration)
    {
        DurationLabel query = factory().newDurationLabel(currentCell());
        query.setDuration(duration);
        addCell(query);
        return query;
    }

    default TypeLabel newHeading(String label)
    {
        TypeLabel heading = factory().newTypeLabel(currentCell());
        heading.setLabel(label);
        addCell(heading);
        return heading;
    }

    default ByteLabel newLabel(String label)
    {
        ByteLabel graphic = factory().newByteLabel(currentCell());
        graphic.setText(label);
        addCell(graphic);
        return graphic;
    }

    default PlanContainer newTooltip(PlanStage plan)
    {
        PlanContainer tooltip = factory().newPlanContainer(currentCell());
        // The plan is laid out before the container is added, so addCell gets it with its content
        // already placed.
        tooltip.layoutPlan(plan);
        addCell(tooltip);
        return tooltip;
    }

    default TotalTimeNode newTextHeading(String text)
    {
        TotalTimeNode heading = factory().newTotalTimeNode(currentCell());
        heading.setText(text);
        addCell(heading);
        return heading;
    }

    default ObjectHeader newElementAt(StageSummary stageData, int x, int y)
    {
        ObjectHeader title = factory().newObjectHeader(currentCell());
        title.setNodeInfo(stageData);
        title.layoutTitle(x, y);
        addCell(title);
        return title;
    }

    default StageElement newCanvas(StageBase planTree)
    {
        StageElement recurse = factory().newStageCanvas(currentCell());
        recurse.setDocument(planTree);
        addCell(recurse);
        return recurse;
    }

    /**
     * The cast fails with ClassCastException if the presenter's factory is some other ViewFactory
     * subclass.
     */
    default ElementFactory factory()
    {
        PlanPresenter ctx = context();
        return (ElementFactory)ctx.getFactory();
    }


}
