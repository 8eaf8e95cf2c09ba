/*
 * Maps a SHARDING_FILTER explain step to display stages. The constructor only forwards to
 * PlanBase, and every buildStages call returns a new list with one ShardingFilterStage built from
 * this plan.
 */
package t3.utils.explain.plan;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;

import t3.utils.explain.ExecutionContext;
import t3.utils.explain.stage.ShardingFilterStage;

/**
 * Filtering out orphan documents on a shard (SHARDING_FILTER).
 */
public class ShardingFilterPlan extends PlanBase {

	public ShardingFilterPlan(ExecutionContext cx, Document stageDoc) {
		super(cx, stageDoc);
	}

	@Override
	public List buildStages() {
		List stages = new ArrayList();
		stages.add(new ShardingFilterStage(this));
		return stages;
	}
}
