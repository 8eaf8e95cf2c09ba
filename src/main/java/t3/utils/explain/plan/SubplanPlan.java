/*
 * Maps a SUBPLAN explain step to display stages. The constructor forwards to PlanBase, and each
 * buildStages call returns a new list with one SubplanStage.
 */
package t3.utils.explain.plan;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;

import t3.utils.explain.ExecutionContext;
import t3.utils.explain.stage.SubplanStage;

/**
 * Planning each $or clause on its own (SUBPLAN).
 */
public class SubplanPlan extends PlanBase {

	public SubplanPlan(ExecutionContext cx, Document stageDoc) {
		super(cx, stageDoc);
	}

	@Override
	public List buildStages() {
		List stages = new ArrayList();
		stages.add(new SubplanStage(this));
		return stages;
	}
}
