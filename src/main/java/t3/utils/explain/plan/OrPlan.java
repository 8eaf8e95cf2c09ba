/*
 * Models an OR stage as one OrStage step; its branches are its children, parsed by PlanBase.
 */
package t3.utils.explain.plan;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;

import t3.utils.explain.ExecutionContext;
import t3.utils.explain.stage.OrStage;

/**
 * The union of several index plans ($or, OR).
 */
public class OrPlan extends PlanBase {

	public OrPlan(ExecutionContext cx, Document stageDoc) {
		super(cx, stageDoc);
	}

	@Override
	public List buildStages() {
		List stages = new ArrayList();
		stages.add(new OrStage(this));
		return stages;
	}
}
