/*
 * Wraps a sort plan as a step whose row count is derived from the plan's children rather than from
 * a counter on the plan itself.
 */
package t3.utils.explain.stage;

import t3.utils.explain.PlanStage;
import t3.utils.explain.StageBase;
import t3.utils.explain.plan.SortPlan;

public class SortStage extends StageBase {
    public SortStage(SortPlan sortPlan) {
        super(sortPlan);
    }

    // Sum of the children's returned counts, or -1 when there are no children
    @Override
    public long getRowCount() {
        // For two children returning 3 and 5, the total is 8; Long::sum wraps silently on
        // overflow.
        return getSortPlan().getChildren().stream().map(PlanStage::getNReturned).reduce(Long::sum).orElse(-1L);
    }

    /**
     * The cast holds because the only constructor takes a SortPlan.
     */
    public SortPlan getSortPlan() { return (SortPlan)super.getInput(); }

    @Override
    public String getTitle() {
        return "Sort";
    }
    @Override
    protected String getDocPath() {
        return "t3/explain/info/steps/SortStageStep.md";
    }
    @Override
    public PlanStage getInput() { return getSortPlan(); }
}
