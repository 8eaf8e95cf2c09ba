/*
 * Maps a TEXT explain step to display stages. Each buildStages call builds a fresh list containing
 * a single TextStage for this plan.
 */
package t3.utils.explain.plan;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;

import t3.utils.explain.ExecutionContext;
import t3.utils.explain.stage.TextStage;

/**
 * A text search (TEXT).
 */
public class TextPlan extends PlanBase {

	public TextPlan(ExecutionContext cx, Document stageDoc) {
		super(cx, stageDoc);
	}

	@Override
	public List buildStages() {
		List stages = new ArrayList();
		stages.add(new TextStage(this));
		return stages;
	}
}
