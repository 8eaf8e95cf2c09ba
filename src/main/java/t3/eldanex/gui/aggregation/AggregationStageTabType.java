package t3.eldanex.gui.aggregation;

import java.util.Map;

import t3.utils.state.ArgumentMap;
import t3.utils.state.ComponentState;
import t3.utils.state.StatefulComponent;

/**
 * State type for the tabs that display individual aggregation stages
 */
public class AggregationStageTabType extends ComponentState {

    /**
     * Keys under which a stage tab's pane weights and expand states are saved; changing one loses
     * the value stored under the old key.
     */
    private static final String EDITOR_WEIGHT_KEY = "editorWeight";
    private static final String RESULTS_WEIGHT_KEY = "resultsWeight";
    private static final String INPUT_WEIGHT_KEY = "inputWeight";
    private static final String OUTPUT_WEIGHT_KEY = "outputWeight";
    private static final String EXPAND_STATE_KEY = "expandState";
    private static final String RESULTS_SECTION_EXPAND_STATE_KEY = "resultsSectionExpandState";
    private static final String HORIZONTAL_RESULTS_SPLIT_KEY = "horizontalResultsSplit";

    /**
     * Instantiate a new empty stage tab type.
     */
    public AggregationStageTabType() {}

    /**
     * Instantiate a new stage tab type from a state map.
     */
    public AggregationStageTabType(Map yamlMap) {
        super(yamlMap);
    }

    @Override
    public int getKind() {
        return 1;
    }

    /**
     * Type name stored with the saved state and used to match it on load, so it must stay stable.
     */
    @Override
    public String getType() {
        return "AggregationStageTab";
    }

    /**
     * Return an instance of an aggregation stage tab object for displaying individual stages.
     */
    public AggregationPane newStageTab(ArgumentMap map) {
        return new AggregationPane(this, map);
    }

    /**
     * Factory hook used when components are restored; returns a new AggregationPane.
     */
    @Override
    public StatefulComponent create(ArgumentMap map) {
        return newStageTab(map);
    }
}
