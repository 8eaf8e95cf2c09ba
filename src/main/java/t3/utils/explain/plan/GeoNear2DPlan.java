/*
 * Models a GEO_NEAR_2D stage as one GeoNear2DStage step; the label, counters and children come
 * from PlanBase.
 */
package t3.utils.explain.plan;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;

import t3.utils.explain.ExecutionContext;
import t3.utils.explain.stage.GeoNear2DStage;

/**
 * A 2d geo near search (GEO_NEAR_2D).
 */
public class GeoNear2DPlan extends PlanBase {

	public GeoNear2DPlan(ExecutionContext cx, Document stageDoc) {
		super(cx, stageDoc);
	}

	@Override
	public List buildStages() {
		List stages = new ArrayList();
		stages.add(new GeoNear2DStage(this));
		return stages;
	}
}
