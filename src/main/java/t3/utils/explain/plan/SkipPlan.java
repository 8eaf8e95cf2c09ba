/*
 * Maps a SKIP explain step to display stages. Each buildStages call returns a new list containing
 * one SkipStage built from this plan.
 */
package t3.utils.explain.plan;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;

import t3.utils.explain.ExecutionContext;
import t3.utils.explain.stage.SkipStage;

/**
 * A skip (SKIP).
 */
public class SkipPlan extends PlanBase {

	public SkipPlan(ExecutionContext cx, Document stageDoc) {
		super(cx, stageDoc);
	}

	@Override
	public List buildStages() {
		List stages = new ArrayList();
		stages.add(new SkipStage(this));
		return stages;
	}
}
