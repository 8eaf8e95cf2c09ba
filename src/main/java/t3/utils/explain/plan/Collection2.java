package t3.utils.explain.plan;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;

import t3.utils.explain.ExecutionContext;
import t3.utils.explain.stage.SkipStage;

/**
 * A skip (SKIP).
 */
public class Collection2 extends PlanBase {

	public Collection2(ExecutionContext cx, Document stageDoc) {
		super(cx, stageDoc);
	}

	@Override
	public List buildStages() {
		List stages = new ArrayList();
		stages.add(new SkipStage(this));
		return stages;
	}
}
