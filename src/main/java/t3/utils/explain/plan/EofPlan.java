/*
 * Models an EOF stage as one EofStage step and relies on PlanBase for the label, counters and any
 * children.
 */
package t3.utils.explain.plan;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;

import t3.utils.explain.ExecutionContext;
import t3.utils.explain.stage.EofStage;

/**
 * A stage that returns nothing (EOF), e.g. for a missing collection.
 */
public class EofPlan extends PlanBase {

	public EofPlan(ExecutionContext cx, Document stageDoc) {
		super(cx, stageDoc);
	}

	@Override
	public List buildStages() {
		List stages = new ArrayList();
		stages.add(new EofStage(this));
		return stages;
	}
}
