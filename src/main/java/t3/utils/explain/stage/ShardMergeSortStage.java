/*
 * Wraps a shard merge sort plan as a step with a fixed title and help path, exposing the plan
 * through a typed getter whose cast holds because the constructor takes only that plan type.
 */
package t3.utils.explain.stage;

import t3.utils.explain.PlanStage;
import t3.utils.explain.StageBase;
import t3.utils.explain.plan.ShardMergeSortPlan;

public class ShardMergeSortStage extends StageBase {
    public ShardMergeSortStage(ShardMergeSortPlan shardMergeSortPlan) {
        super(shardMergeSortPlan);
    }

    public ShardMergeSortPlan getShardMergeSortPlan() { return (ShardMergeSortPlan)super.getInput(); }

    @Override
    public String getTitle() {
        return "Shard merge sort";
    }
    @Override
    protected String getDocPath() {
        return "t3/explain/info/steps/ShardMergeSortStageStep.md";
    }
    @Override
    public PlanStage getInput() { return getShardMergeSortPlan(); }
}
