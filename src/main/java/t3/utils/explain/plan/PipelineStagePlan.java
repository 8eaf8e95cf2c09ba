/*
 * Models a pipeline stage that has no embedded query plan, labelled with its operator name, and
 * shows it as an operator step or as an unsupported step.
 */
package t3.utils.explain.plan;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;

import t3.utils.explain.ExecutionContext;
import t3.utils.explain.stage.AggregationOperatorStage;
import t3.utils.explain.stage.UnsupportedStage;

/**
 * An aggregation pipeline stage ($match, $group, ...) that carries no query plan of its own.
 */
public class PipelineStagePlan extends PlanBase {

	/**
	 * @param cx the execution context
	 * @param operator the pipeline operator, the first key of the stage document
	 * @param stageDoc the stage document
	 */
	public PipelineStagePlan(ExecutionContext cx, String operator, Document stageDoc) {
		super(cx, operator, stageDoc);
	}

	@Override
	public List buildStages() {
		List stages = new ArrayList();
		String label = getLabel();
		// The label is the first key of the stage document, so {$group: ...} gives an operator
		// step, while a first key without a $ gives an UnsupportedStage.
		if (label != null && label.startsWith("$")) {
			stages.add(new AggregationOperatorStage(label, this));
		} else {
			stages.add(new UnsupportedStage(this));
		}
		return stages;
	}
}
