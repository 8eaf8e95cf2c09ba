/*
 * Maps a SHARD_MERGE_SORT explain step to display stages. The constructor forwards the context and
 * stage document to PlanBase, and buildStages returns a fresh list with one ShardMergeSortStage.
 */
package t3.utils.explain.plan;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;

import t3.utils.explain.ExecutionContext;
import t3.utils.explain.stage.ShardMergeSortStage;

/**
 * Merging the sorted results of several shards (SHARD_MERGE_SORT).
 */
public class ShardMergeSortPlan extends PlanBase {

	public ShardMergeSortPlan(ExecutionContext cx, Document stageDoc) {
		super(cx, stageDoc);
	}

	@Override
	public List buildStages() {
		List stages = new ArrayList();
		stages.add(new ShardMergeSortStage(this));
		return stages;
	}
}
