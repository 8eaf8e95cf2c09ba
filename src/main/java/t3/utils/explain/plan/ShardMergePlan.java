/*
 * Maps a SHARD_MERGE explain step to display stages. buildStages creates a new list on every call,
 * holding a single ShardMergeStage that points back to this plan.
 */
package t3.utils.explain.plan;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;

import t3.utils.explain.ExecutionContext;
import t3.utils.explain.stage.ShardMergeStage;

/**
 * Merging the results of several shards (SHARD_MERGE).
 */
public class ShardMergePlan extends PlanBase {

	public ShardMergePlan(ExecutionContext cx, Document stageDoc) {
		super(cx, stageDoc);
	}

	@Override
	public List buildStages() {
		List stages = new ArrayList();
		stages.add(new ShardMergeStage(this));
		return stages;
	}
}
