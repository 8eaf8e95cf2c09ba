/*
 * Maps a PROJECTION explain step to display stages. Each buildStages call returns a fresh list
 * holding one ProjectionStage that refers back to this plan.
 */
package t3.utils.explain.plan;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;

import t3.utils.explain.ExecutionContext;
import t3.utils.explain.stage.ProjectionStage;

/**
 * A projection (PROJECTION).
 */
public class ProjectionPlan extends PlanBase {

	public ProjectionPlan(ExecutionContext cx, Document stageDoc) {
		super(cx, stageDoc);
	}

	@Override
	public List buildStages() {
		List stages = new ArrayList();
		stages.add(new ProjectionStage(this));
		return stages;
	}
}
