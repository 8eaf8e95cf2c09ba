/*
 * Maps a SORT explain step to two display stages, both built from this same plan. buildStages
 * returns a new list on each call.
 */
package t3.utils.explain.plan;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;

import t3.utils.explain.ExecutionContext;
import t3.utils.explain.stage.SortBufferStage;
import t3.utils.explain.stage.SortStage;

/**
 * A blocking in-memory sort (SORT): the documents are buffered, then sorted.
 */
public class SortPlan extends PlanBase {

	public SortPlan(ExecutionContext cx, Document stageDoc) {
		super(cx, stageDoc);
	}

	@Override
	public List buildStages() {
		List stages = new ArrayList();
		// Order matters: the buffering stage must precede the sort stage in the returned list.
		stages.add(new SortBufferStage(this));
		stages.add(new SortStage(this));
		return stages;
	}
}
