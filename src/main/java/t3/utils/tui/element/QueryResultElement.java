/*
 * Builds the closing part of a plan drawing when visited with a stage sequence: a Result or
 * Failure heading, an arrow, the plan's result stage and its returned-document count, added in
 * that order. addCell ignores elements and currentCell is null, so builder-made elements get no
 * parent and reach the output only through target.addStage.
 */
package t3.utils.tui.element;

import t3.utils.explain.ExecutionPlan;
import t3.utils.explain.PlanStage;
import t3.utils.explain.ui.Cell;
import t3.utils.explain.ui.TitledSection;
import t3.utils.explain.ui.Dimension;
import t3.utils.explain.ui.StageSequence;
import t3.utils.explain.ui.StageVisitor;
import t3.utils.explain.ui.text.element.ArrowNode;
import t3.utils.explain.ui.text.element.CountLabel;
import t3.utils.explain.ui.text.element.PlanContainer;
import t3.utils.explain.ui.text.element.TotalTimeNode;

/**
 * Rendering target for text
 */
public class QueryResultElement extends StageVisitor implements ElementBuilder
{


    @Override
    public void addCell(Cell element)
    {
    }

    @Override
    public Cell currentCell()
    {
        return null;
    }

    /**
     * Adds the result heading, an arrow to the returned stage, the stage itself and,
     * when a count is available, the number of documents
     */
    @Override
    public void visit(StageSequence target)
    {
        ExecutionPlan plan = context().getPlan();
        PlanStage returned = plan.getResultStage();
        long nReturned = returned.getNReturned();

        String label = plan.isFailed() ? "Failure" : "Result";
        TotalTimeNode elapsedTimeNode = newTextHeading(label);
        target.addStage(elapsedTimeNode);

        // The arrow path depends on the heading width: for a width of 10 it is given the points
        // (16, 1) and (8, 1).
        ArrowNode outgoingEdge = newBox(new Dimension(elapsedTimeNode.getWidth() + 6, 1),
                                        new Dimension( elapsedTimeNode.getWidth() - 2, 1));
        outgoingEdge.setPlanOverride(new TitledSection("Query result", "The produced documents are returned as a result of the query"));
        target.addStage(outgoingEdge);

        // The result stage starts 3 columns before the arrow's right end; for example, a heading
        // width of 10 and an arrow width of 12 give x = 19.
        int x = elapsedTimeNode.getWidth() + outgoingEdge.getWidth() - 3;

        PlanContainer countNode = newTooltip(returned);
        countNode.setOriginX(x);
        target.addStage(countNode);

        // A negative count means none is available, so the label is skipped; a count of zero is
        // still shown.
        if ( nReturned >= 0 )
        {
            CountLabel count = newCountElement(nReturned);
            count.setPlanOverride(new TitledSection("Document count",
                                   String.format("%d document(s)", nReturned)));
            // The count sits on row 0 and ends at the result stage's left edge; for example, x 19
            // and width 5 give origin 14.
            count.setOriginX(x - count.getWidth());
            count.setOriginY(0);
            target.addStage(count);
        }
    }

}
