/*
 * Models an index scan as one IndexScanStage step and exposes the raw key pattern, the scan
 * direction and the byte estimate that this step can show.
 */
package t3.utils.explain.plan;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;

import t3.utils.explain.ExecutionContext;
import t3.utils.explain.stage.IndexScanStage;

/**
 * An index scan (IXSCAN).
 */
public class IndexScanPlan extends PlanBase {

	public IndexScanPlan(ExecutionContext cx, Document stageDoc) {
		super(cx, stageDoc);
	}

	/**
	 * @return the estimated number of bytes of index keys read, or -1 when the plan does not say
	 */
	public long getIndexDetails() {
		// Delegates to PlanBase.getDetails, which tries totalDataSizeSorted and then memUsage.
		return getDetails();
	}

	/**
	 * @return the key pattern of the scanned index, or null
	 */
	public Document getKeyPattern() {
		Document doc = getRawDocument();
		// Null when the document has no keyPattern field.
		return doc == null ? null : doc.get("keyPattern", Document.class);
	}

	/**
	 * @return true when the scan runs backward ("direction": "backward")
	 */
	public boolean isReverse() {
		Document doc = getRawDocument();
		// Only the exact string backward counts as reverse; a missing direction means forward.
		return doc != null && "backward".equals(doc.get("direction"));
	}

	@Override
	public List buildStages() {
		List stages = new ArrayList();
		stages.add(new IndexScanStage(this));
		return stages;
	}
}
