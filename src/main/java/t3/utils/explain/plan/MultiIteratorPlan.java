/*
 * Models a MULTI_ITERATOR stage as one MultiIteratorStage step, with the label, counters and
 * children read by PlanBase.
 */
package t3.utils.explain.plan;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;

import t3.utils.explain.ExecutionContext;
import t3.utils.explain.stage.MultiIteratorStage;

/**
 * A multi-cursor iteration (MULTI_ITERATOR).
 */
public class MultiIteratorPlan extends PlanBase {

	public MultiIteratorPlan(ExecutionContext cx, Document stageDoc) {
		super(cx, stageDoc);
	}

	@Override
	public List buildStages() {
		List stages = new ArrayList();
		stages.add(new MultiIteratorStage(this));
		return stages;
	}
}
