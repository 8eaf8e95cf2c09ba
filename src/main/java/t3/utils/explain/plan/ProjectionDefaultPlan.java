/*
 * Maps a PROJECTION_DEFAULT explain step to display stages. The context and stage document go to
 * PlanBase, and each buildStages call returns a new list with one ProjectionPlainStage bound to
 * this plan.
 */
package t3.utils.explain.plan;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;

import t3.utils.explain.ExecutionContext;
import t3.utils.explain.stage.ProjectionPlainStage;

/**
 * A general projection (PROJECTION_DEFAULT).
 */
public class ProjectionDefaultPlan extends PlanBase {

	public ProjectionDefaultPlan(ExecutionContext cx, Document stageDoc) {
		super(cx, stageDoc);
	}

	@Override
	public List buildStages() {
		List stages = new ArrayList();
		stages.add(new ProjectionPlainStage(this));
		return stages;
	}
}
