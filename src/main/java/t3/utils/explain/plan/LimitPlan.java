/*
 * Models a LIMIT stage as one LimitStage step; the label, counters and children come from
 * PlanBase.
 */
package t3.utils.explain.plan;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;

import t3.utils.explain.ExecutionContext;
import t3.utils.explain.stage.LimitStage;

/**
 * A limit (LIMIT).
 */
public class LimitPlan extends PlanBase {

	public LimitPlan(ExecutionContext cx, Document stageDoc) {
		super(cx, stageDoc);
	}

	@Override
	public List buildStages() {
		List stages = new ArrayList();
		stages.add(new LimitStage(this));
		return stages;
	}
}
