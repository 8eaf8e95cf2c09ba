/*
 * State type for stage entries. It reports kind 1 and type name "StageEntry", and create builds a
 * StageEntry from this state and the given argument map through newStageEntry.
 */
package t3.eldanex.gui.aggregation;

import java.util.Map;

import t3.utils.state.ArgumentMap;
import t3.utils.state.ComponentState;
import t3.utils.state.StatefulComponent;

public class StageEntryType extends ComponentState {

    public StageEntryType() {}

    public StageEntryType(Map yamlMap) {
        super(yamlMap);
    }

    @Override
    public int getKind() {
        return 1;
    }

    @Override
    public String getType() {
        return "StageEntry";
    }

    public StageEntry newStageEntry(ArgumentMap map) {
        return new StageEntry(this, map);
    }

    @Override
    public StatefulComponent create(ArgumentMap map) {
        return newStageEntry(map);
    }
}
