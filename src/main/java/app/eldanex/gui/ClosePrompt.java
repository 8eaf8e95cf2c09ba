/*
 * Component state that reports type "IndexHintComposite" and component type 3, and builds its
 * component as a new FilterPanel from this state and the given arguments. Both constructors only
 * defer to ComponentState.
 */
package app.eldanex.gui;

import java.util.Map;

import t3.utils.state.ArgumentMap;
import t3.utils.state.ComponentState;
import t3.utils.state.StatefulComponent;

public class ClosePrompt extends ComponentState {
    public ClosePrompt() {
        super();
    }

    public ClosePrompt(Map map) {
        super(map);
    }

    @Override
    public int getComponentType() {
        return 3;
    }

    @Override
    public String getType() {
        return "IndexHintComposite";
    }

    public FilterPanel createComposite(ArgumentMap argMap) {
        return new FilterPanel(this, argMap);
    }

    @Override
    public StatefulComponent createComponent(ArgumentMap argMap) {
        return createComposite(argMap);
    }
}
