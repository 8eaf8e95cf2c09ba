/*
 * Wraps a sharding filter plan as a step with a fixed title and help path, exposing it through a
 * typed getter whose cast holds because the constructor takes only that type.
 */
package t3.utils.explain.stage;

import t3.utils.explain.PlanStage;
import t3.utils.explain.StageBase;
import t3.utils.explain.plan.ShardingFilterPlan;

public class ShardingFilterStage extends StageBase {
    public ShardingFilterStage(ShardingFilterPlan plan) {
        super(plan);
    }

    public ShardingFilterPlan getShardingFilterPlan() { return (ShardingFilterPlan)super.getInput(); }

    @Override
    public String getTitle() {
        return "Sharding filter";
    }
    @Override
    protected String getDocPath() {
        return "t3/explain/info/steps/ShardingFilterStageStep.md";
    }
    @Override
    public PlanStage getInput() { return getShardingFilterPlan(); }
}
