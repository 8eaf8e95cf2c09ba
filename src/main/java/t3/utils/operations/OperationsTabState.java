/*
 * Saved settings for the operations tab, reported as type OperationsTab at version 1, which
 * rebuild the tab after replacing missing or invalid values.
 */
package t3.utils.operations;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import t3.utils.state.ArgumentMap;
import t3.utils.state.ComponentState;
import t3.utils.state.StatefulComponent;

public class OperationsTabState extends ComponentState {
    public OperationsTabState() {
        super();
    }

    public OperationsTabState(Map map) {
        super(map);
    }

    @Override
    public int getVersion() {
        return 1;
    }

    @Override
    public String getType() {
        return "OperationsTab";
    }

    public OperationsTab createTab(ArgumentMap argumentMap) {
        // Replace missing or invalid stored values with defaults
        try {
            // The cast is the check: a non-List value throws and is replaced by weights 1 and 1,
            // while a null passes the cast and is kept.
            List ignored = (List) get("treeViewWeights");
        } catch (Throwable t) {
            List w = new ArrayList();
            w.add(1);
            w.add(1);
            put("treeViewWeights", w);
        }
        try {
            // Unboxing throws for null as well as for a value that is not a Boolean, so either
            // case stores false.
            boolean ignored = (boolean) get("wasMinimized");
        } catch (Throwable t) {
            put("wasMinimized", false);
        }
        return new OperationsTab(this, argumentMap);
    }

    @Override
    public StatefulComponent createComponent(ArgumentMap argumentMap) {
        return createTab(argumentMap);
    }
}
