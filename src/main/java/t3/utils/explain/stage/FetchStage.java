/*
 * Wraps a fetch plan as a step whose row count and summary row come from the plan's needYield
 * counter, display name and details. It reports that documents must be fetched, and its typed
 * getter relies on the constructor accepting only a FetchPlan.
 */
package t3.utils.explain.stage;

import t3.utils.explain.PlanStage;
import t3.utils.explain.StageBase;
import t3.utils.explain.StageSummary;
import t3.utils.explain.plan.FetchPlan;
import t3.utils.explain.plan.stage.summary.StageSummaryRow;

public class FetchStage extends StageBase {
    public FetchStage(FetchPlan fetchPlan) {
        super(fetchPlan);
    }

    @Override
    public long getRowCount() {
        return getFetchPlan().getNeedYield();
    }

    public FetchPlan getFetchPlan() { return (FetchPlan)super.getInput(); }

    @Override
    public StageSummary getSummary() {
        FetchPlan fetchPlan = getFetchPlan();
        return new StageSummaryRow(fetchPlan.getDisplayName(), fetchPlan.getNeedYield(), fetchPlan.getDetails());
    }

    /**
     * Answers true, marking this step as one that fetches documents.
     */
    @Override
    public boolean needsFetch() { return true; }

    @Override
    public String getTitle() {
        return "Fetch document";
    }
    @Override
    protected String getDocPath() {
        return "t3/explain/info/steps/FetchStageStep.md";
    }
    @Override
    public PlanStage getInput() { return getFetchPlan(); }
}
