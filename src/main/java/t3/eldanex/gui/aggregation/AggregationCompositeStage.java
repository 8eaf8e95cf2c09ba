/*
 * Component state for the aggregation editor: it reports priority 3, the type key
 * "AggregationComposite" and the aggregation editor feature. createComponent hands off to
 * createView, so either path builds an AggregationController bound to this state and the given
 * arguments.
 */
package t3.eldanex.gui.aggregation;

import java.util.Map;

import app.utils.Feature;
import t3.utils.state.ArgumentMap;
import t3.utils.state.ComponentState;
import t3.utils.state.StatefulComponent;

public class AggregationCompositeStage extends ComponentState {

	public AggregationCompositeStage() {
        super();
    }

	public AggregationCompositeStage(Map props) {
		super(props);
	}

	@Override
	public int getPriority() {
		return 3;
	}

	@Override
	public String getType() {
		return "AggregationComposite";
	}

	public AggregationController createView(ArgumentMap arguments) {
		return new AggregationController(this, arguments);
	}

    @Override
    public Feature getAppFeature() {
        return Feature.AGGREGATION_EDITOR;
    }

	@Override
	public StatefulComponent createComponent(ArgumentMap args) {
		return createView(args);
	}
}
