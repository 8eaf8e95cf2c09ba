/*
 * Component state for an aggregation stage's results panel, with priority 1 and type key
 * "AggregationStageResults". createComponent hands off to createEditor, which builds an
 * AggregationStagePanel bound to this state.
 */
package t3.eldanex.gui.aggregation;

import java.util.Map;

import t3.utils.state.ArgumentMap;
import t3.utils.state.ComponentState;
import t3.utils.state.StatefulComponent;

public class AggregationStageResults extends ComponentState {
	/**
	 * These keys name the pane weight, expand state and horizontal split properties; none of them
	 * is read inside this class.
	 */
	private static final String INPUT_WEIGHT = "inputWeight";
	private static final String OUTPUT_WEIGHT = "outputWeight";
	private static final String EXPAND_STATE = "expandState";
	private static final String HORIZONTAL_RESULTS_SPLIT = "horizontalResultsSplit";


	public AggregationStageResults() {
        super();
    }

	public AggregationStageResults(Map props) {
        super(props);
    }

	@Override
	public int getPriority() {
		return 1;
	}

	@Override
	public String getType() {
		return "AggregationStageResults";
	}

	public AggregationStagePanel createEditor(ArgumentMap arguments) {
		return new AggregationStagePanel(this, arguments);
	}

	@Override
	public StatefulComponent createComponent(ArgumentMap args) {
		return createEditor(args);
	}
}
