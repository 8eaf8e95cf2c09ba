package t3.utils.explain.stage;

import t3.utils.explain.PlanStage;
import t3.utils.explain.StageBase;
import t3.utils.explain.plan.SkipPlan;

/**
 * Single shard step built from a SkipPlan, so the input is typed as SkipPlan.
 */
public class SingleShardStage extends StageBase {
    public SingleShardStage(SkipPlan skipPlan) {
        super(skipPlan);
    }

    /**
     * The cast holds because the only constructor takes a SkipPlan.
     */
    public SkipPlan getSingleShardPlan() { return (SkipPlan)super.getInput(); }

    @Override
    public String getTitle() {
        return "Single shard";
    }
    @Override
    protected String getDocPath() {
        return "t3/explain/info/steps/SingleShardStageStep.md";
    }
    @Override
    public PlanStage getInput() { return getSingleShardPlan(); }
}
