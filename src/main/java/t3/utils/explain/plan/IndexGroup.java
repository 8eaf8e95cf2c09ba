/*
 * Fallback node for stage names not matched in PlanStage and for empty documents; it always yields
 * one UnknownStage step.
 */
package t3.utils.explain.plan;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;

import t3.utils.explain.ExecutionContext;
import t3.utils.explain.stage.UnknownStage;

/**
 * A stage without a dedicated model: shown under its own label.
 */
public class IndexGroup extends PlanBase {

	public IndexGroup(ExecutionContext cx, Document stageDoc) {
		super(cx, stageDoc);
	}

	@Override
	public List buildStages() {
		List stages = new ArrayList();
		stages.add(new UnknownStage(this));
		return stages;
	}
}
