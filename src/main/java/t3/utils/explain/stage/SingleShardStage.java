package t3.utils.explain.stage;

import t3.utils.explain.PlanStage;
import t3.utils.explain.StageBase;
import t3.utils.explain.plan.SingleShardPlan;

/**
 * Single shard step built from a SingleShardPlan, so the input is typed as SingleShardPlan.
 */
public class SingleShardStage extends StageBase {
    public SingleShardStage(SingleShardPlan singleShardPlan) {
        super(singleShardPlan);
    }

    /**
     * The cast holds because the only constructor takes a SingleShardPlan.
     */
    public SingleShardPlan getSingleShardPlan() { return (SingleShardPlan)super.getInput(); }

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
