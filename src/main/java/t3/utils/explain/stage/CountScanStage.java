/*
 * Describes a count scan step whose row count is read from the needYield counter of the wrapped
 * input, which is taken as a plain PlanStage.
 */
package t3.utils.explain.stage;

import t3.utils.explain.PlanStage;
import t3.utils.explain.StageBase;

public class CountScanStage extends StageBase {
    public CountScanStage(PlanStage planStage) {
        super(planStage);
    }

    @Override
    public long getRowCount() {
        return getInput().getNeedYield();
    }
    @Override
    public String getTitle() {
        return "Count scan";
    }
    @Override
    protected String getDocPath() {
        return "t3/explain/info/steps/CountScanStageStep.md";
    }
}
