/*
 * Wraps a collection scan plan as a step, taking its row count and its summary row from that
 * plan's needYield counter, display name and details. The constructor accepts only a
 * CollectionScanPlan, which is why the typed getter can cast the stored input.
 */
package t3.utils.explain.stage;

import t3.utils.explain.PlanStage;
import t3.utils.explain.StageBase;
import t3.utils.explain.StageSummary;
import t3.utils.explain.plan.CollectionScanPlan;
import t3.utils.explain.plan.stage.summary.StageSummaryRow;

public class CollectionScanStage extends StageBase {
    public CollectionScanStage(CollectionScanPlan collectionScanPlan) {
        super(collectionScanPlan);
    }

    @Override
    public long getRowCount() {
        return getCollectionScanPlan().getNeedYield();
    }

    public CollectionScanPlan getCollectionScanPlan() { return (CollectionScanPlan)super.getInput(); }

    @Override
    public StageSummary getSummary() {
        CollectionScanPlan collectionScanPlan = getCollectionScanPlan();
        return new StageSummaryRow(collectionScanPlan.getDisplayName(), collectionScanPlan.getNeedYield(), collectionScanPlan.getDetails());
    }

    @Override
    public String getTitle() {
        return "Collection scan";
    }
    @Override
    protected String getDocPath() {
        return "t3/explain/info/steps/CollectionScanStageStep.md";
    }
    /**
     * Overridden to return the same object as the typed getter, so callers of getInput see the
     * collection scan plan.
     */
    @Override
    public PlanStage getInput() { return getCollectionScanPlan(); }
}
