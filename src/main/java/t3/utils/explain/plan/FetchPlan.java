/*
 * Models a fetch stage as a fetch step, followed by a filter step when the document carries a
 * non-empty filter.
 */
package t3.utils.explain.plan;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;

import t3.utils.explain.ExecutionContext;
import t3.utils.explain.stage.FetchStage;
import t3.utils.explain.stage.FilterStage;

/**
 * Fetching the documents for index entries (FETCH).
 */
public class FetchPlan extends PlanBase {

	public FetchPlan(ExecutionContext cx, Document stageDoc) {
		super(cx, stageDoc);
	}

	@Override
	public List buildStages() {
		List stages = new ArrayList();
		stages.add(new FetchStage(this));
		if (hasFilter()) {
			stages.add(new FilterStage(this));
		}
		return stages;
	}
}
