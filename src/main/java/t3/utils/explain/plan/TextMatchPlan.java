/*
 * Maps a TEXT_MATCH explain step to display stages. buildStages returns a new one-item list
 * holding a TextMatchStage bound to this plan, fresh on every call.
 */
package t3.utils.explain.plan;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;

import t3.utils.explain.ExecutionContext;
import t3.utils.explain.stage.TextMatchStage;

/**
 * Matching the text search terms (TEXT_MATCH).
 */
public class TextMatchPlan extends PlanBase {

	public TextMatchPlan(ExecutionContext cx, Document stageDoc) {
		super(cx, stageDoc);
	}

	@Override
	public List buildStages() {
		List stages = new ArrayList();
		stages.add(new TextMatchStage(this));
		return stages;
	}
}
