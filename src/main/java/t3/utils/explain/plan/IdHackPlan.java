/*
 * Models an IDHACK stage as one IdHackStage step; the label, counters and children come from
 * PlanBase.
 */
package t3.utils.explain.plan;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;

import t3.utils.explain.ExecutionContext;
import t3.utils.explain.stage.IdHackStage;

/**
 * A direct _id lookup (IDHACK).
 */
public class IdHackPlan extends PlanBase {

	public IdHackPlan(ExecutionContext cx, Document stageDoc) {
		super(cx, stageDoc);
	}

	@Override
	public List buildStages() {
		List stages = new ArrayList();
		stages.add(new IdHackStage(this));
		return stages;
	}
}
