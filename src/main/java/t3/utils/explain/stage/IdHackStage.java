/*
 * Wraps an ID hack plan as a step that builds its summary row from the plan's display name,
 * needYield counter and details, and reports that documents must be fetched.
 */
package t3.utils.explain.stage;

import t3.utils.explain.PlanStage;
import t3.utils.explain.StageBase;
import t3.utils.explain.StageSummary;
import t3.utils.explain.plan.IdHackPlan;
import t3.utils.explain.plan.stage.summary.StageSummaryRow;

public class IdHackStage extends StageBase {
    public IdHackStage(IdHackPlan plan) {
        super(plan);
    }

    /**
     * The cast holds because the only constructor takes an IdHackPlan.
     */
    public IdHackPlan getIdHackPlan() { return (IdHackPlan)super.getInput(); }

    @Override
    public StageSummary getSummary() {
        IdHackPlan plan = getIdHackPlan();
        return new StageSummaryRow(plan.getDisplayName(), plan.getNeedYield(), plan.getDetails());
    }

    @Override
    public boolean needsFetch() { return true; }

    @Override
    public String getTitle() {
        return "ID hack";
    }
    @Override
    protected String getDocPath() {
        return "t3/explain/info/steps/IDHackStageStep.md";
    }
    @Override
    public PlanStage getInput() { return getIdHackPlan(); }
}
