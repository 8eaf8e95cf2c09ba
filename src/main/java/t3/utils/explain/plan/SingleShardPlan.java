/*
 * Maps a SINGLE_SHARD explain step to display stages. The context and stage document go to
 * PlanBase, and buildStages yields a fresh list holding one SingleShardStage.
 */
package t3.utils.explain.plan;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;

import t3.utils.explain.ExecutionContext;
import t3.utils.explain.stage.SingleShardStage;

/**
 * A query sent to a single shard (SINGLE_SHARD).
 */
public class SingleShardPlan extends PlanBase {

	public SingleShardPlan(ExecutionContext cx, Document stageDoc) {
		super(cx, stageDoc);
	}

	@Override
	public List buildStages() {
		List stages = new ArrayList();
		stages.add(new SingleShardStage(this));
		return stages;
	}
}
