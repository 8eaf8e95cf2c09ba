/*
 * Maps a PROJECTION_SIMPLE explain step to display stages. The constructor only forwards to
 * PlanBase, and buildStages returns a new one-element list with a ProjectionSimpleStage for this
 * plan.
 */
package t3.utils.explain.plan;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;

import t3.utils.explain.ExecutionContext;
import t3.utils.explain.stage.ProjectionSimpleStage;

/**
 * A simple inclusion projection (PROJECTION_SIMPLE).
 */
public class ProjectionSimplePlan extends PlanBase {

	public ProjectionSimplePlan(ExecutionContext cx, Document stageDoc) {
		super(cx, stageDoc);
	}

	@Override
	public List buildStages() {
		List stages = new ArrayList();
		stages.add(new ProjectionSimpleStage(this));
		return stages;
	}
}
