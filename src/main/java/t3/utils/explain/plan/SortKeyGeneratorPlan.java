/*
 * Maps a SORT_KEY_GENERATOR explain step to display stages. The constructor only forwards to
 * PlanBase, and buildStages returns a fresh list with one SortKeyGeneratorStage.
 */
package t3.utils.explain.plan;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;

import t3.utils.explain.ExecutionContext;
import t3.utils.explain.stage.SortKeyGeneratorStage;

/**
 * Generation of sort keys (SORT_KEY_GENERATOR).
 */
public class SortKeyGeneratorPlan extends PlanBase {

	public SortKeyGeneratorPlan(ExecutionContext cx, Document stageDoc) {
		super(cx, stageDoc);
	}

	@Override
	public List buildStages() {
		List stages = new ArrayList();
		stages.add(new SortKeyGeneratorStage(this));
		return stages;
	}
}
