/*
 * Holds a stage editor's saved state under the type name AggregationStageEditor; create turns it
 * back into a PipelinePreview, handing over this state and the argument map.
 */
package t3.eldanex.gui.aggregation;

import java.util.Map;

import t3.utils.state.ArgumentMap;
import t3.utils.state.ComponentState;
import t3.utils.state.StatefulComponent;

/**
 * Saved state of a stage editor: whether a rename was in progress and the name typed so far.
 */
public class EditorState extends ComponentState {

	public EditorState() {
	}

	public EditorState(Map<?, ?> map) {
		super(map);
	}

	@Override
	public String getType() {
		return "AggregationStageEditor";
	}

	/** Restores the editor; the arguments hold "parent", "aggregationBuilder" and "stageEntry". */
	@Override
	public StatefulComponent create(ArgumentMap map) {
		return new PipelinePreview(this, map);
	}
}
