/*
 * Wraps a split merge plan as a step titled simply "Merge", exposing it through a typed getter
 * whose cast holds because the constructor takes only that type.
 */
package t3.utils.explain.stage;

import t3.utils.explain.PlanStage;
import t3.utils.explain.StageBase;
import t3.utils.explain.plan.SplitMergePlan;

public class SplitMergeStage extends StageBase {
    public SplitMergeStage(SplitMergePlan splitMergePlan) {
        super(splitMergePlan);
    }

    public SplitMergePlan getSplitMergePlan() { return (SplitMergePlan)super.getInput(); }

    @Override
    public String getTitle() {
        return "Merge";
    }
    @Override
    protected String getDocPath() {
        return "t3/explain/info/steps/SplitMergeStageStep.md";
    }
    @Override
    public PlanStage getInput() { return getSplitMergePlan(); }
}
