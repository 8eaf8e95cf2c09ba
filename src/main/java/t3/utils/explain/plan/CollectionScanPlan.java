/*
 * Models a collection scan and turns it into one scan step, followed by a filter step when the
 * stage document holds a non-empty filter.
 */
package t3.utils.explain.plan;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;

import t3.utils.explain.ExecutionContext;
import t3.utils.explain.stage.CollectionScanStage;
import t3.utils.explain.stage.FilterStage;

/**
 * A collection scan (COLLSCAN).
 */
public class CollectionScanPlan extends PlanBase {

	public CollectionScanPlan(ExecutionContext cx, Document stageDoc) {
		super(cx, stageDoc);
	}

	/**
	 * @return true when the scan runs backward ("direction": "backward")
	 */
	public boolean isReverse() {
		Document doc = getRawDocument();
		// Any direction other than the exact string backward, including a missing one, counts as
		// forward.
		return doc != null && "backward".equals(doc.get("direction"));
	}

	@Override
	public List buildStages() {
		List stages = new ArrayList();
		stages.add(new CollectionScanStage(this));
		if (hasFilter()) {
			stages.add(new FilterStage(this));
		}
		return stages;
	}
}
