/*
 * Maps the merging half of a split aggregation to display stages. buildStages returns a fresh list
 * holding one SplitMergeStage that refers to this plan.
 */
package t3.utils.explain.plan;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;

import t3.utils.explain.ExecutionContext;
import t3.utils.explain.stage.SplitMergeStage;

/**
 * The merging part of an aggregation split between shards and a merger.
 */
public class SplitMergePlan extends PlanBase {

	public SplitMergePlan(ExecutionContext cx, Document stageDoc) {
		super(cx, stageDoc);
	}

	@Override
	public List buildStages() {
		List stages = new ArrayList();
		stages.add(new SplitMergeStage(this));
		return stages;
	}
}
