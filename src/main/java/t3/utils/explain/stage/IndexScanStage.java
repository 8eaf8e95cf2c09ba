/*
 * Wraps an index scan plan as a step. Both its row count and its summary use the plan's needTime
 * counter, and the summary is built as a CollectionScanSummary from the plan's index details
 * rather than as a StageSummaryRow.
 */
package t3.utils.explain.stage;

import t3.utils.explain.PlanStage;
import t3.utils.explain.StageBase;
import t3.utils.explain.StageSummary;
import t3.utils.explain.plan.IndexScanPlan;
import t3.utils.explain.plan.stage.summary.CollectionScanSummary;

public class IndexScanStage extends StageBase {
    public IndexScanStage(IndexScanPlan plan) {
        super(plan);
    }

    @Override
    public long getRowCount() {
        return getIndexScanPlan().getNeedTime();
    }

    public IndexScanPlan getIndexScanPlan() { return (IndexScanPlan)super.getInput(); }

    @Override
    public StageSummary getSummary() {
        IndexScanPlan plan = getIndexScanPlan();
        return new CollectionScanSummary(plan.getDisplayName(), plan.getNeedTime(), plan.getIndexDetails());
    }

    /**
     * Answers false, so this step does not mark documents as needing a fetch.
     */
    @Override
    public boolean needsFetch() { return false; }

    @Override
    public String getTitle() {
        return "Index scan";
    }
    @Override
    protected String getDocPath() {
        return "t3/explain/info/steps/IndexScanStageStep.md";
    }
    @Override
    public PlanStage getInput() { return getIndexScanPlan(); }
}
