/*
 * Models a count scan whose visual form is always one CountScanStage step; the label, counters and
 * children come from PlanBase.
 */
package t3.utils.explain.plan;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;

import t3.utils.explain.ExecutionContext;
import t3.utils.explain.stage.CountScanStage;

/**
 * A count over index keys (COUNT_SCAN).
 */
public class CountScanPlan extends PlanBase {

	public CountScanPlan(ExecutionContext cx, Document stageDoc) {
		super(cx, stageDoc);
	}

	@Override
	public List buildStages() {
		List stages = new ArrayList();
		stages.add(new CountScanStage(this));
		return stages;
	}
}
