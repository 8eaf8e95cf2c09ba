/*
 * Wraps a shard merge plan as a step with a fixed title and help path, exposing it through a typed
 * getter whose cast holds because the constructor takes only that type.
 */
package t3.utils.explain.stage;

import t3.utils.explain.PlanStage;
import t3.utils.explain.StageBase;
import t3.utils.explain.plan.ShardMergePlan;

public class ShardMergeStage extends StageBase {
    public ShardMergeStage(ShardMergePlan shardMergePlan) {
        super(shardMergePlan);
    }

    public ShardMergePlan getShardMergePlan() { return (ShardMergePlan)super.getInput(); }

    @Override
    public String getTitle() {
        return "Shard merge";
    }
    @Override
    protected String getDocPath() {
        return "t3/explain/info/steps/ShardMergeStageStep.md";
    }
    @Override
    public PlanStage getInput() { return getShardMergePlan(); }
}
