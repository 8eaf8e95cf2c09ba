/*
 * Holds a data masking tab's state in a map, tags it with a fixed type key and turns it back into
 * a live tab when asked.
 */
package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.Map;

import t3.utils.state.ArgumentMap;
import t3.utils.state.ComponentState;
import t3.utils.state.StatefulComponent;

/**
 * The saved state of a data masking tab (its job, the saved baseline, the task and the open unit
 * tabs); restores the tab through its restore constructor.
 */
public class SavedState extends ComponentState {

	public SavedState() {
	}

	public SavedState(Map map) {
		super(map);
	}

	@Override
	public String getType() {
		return "DataMaskingTab";
	}

	@Override
	public StatefulComponent create(ArgumentMap map) {
		// Passes itself and the arguments to the tab's restore constructor.
		return new DataMaskingTab(this, map);
	}
}
