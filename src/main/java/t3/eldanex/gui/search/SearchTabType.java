/*
 * Saved state for a search tab, stored under type "SearchTab" at version 1; restoring it builds a
 * SearchView from this state and the argument map.
 */
package t3.eldanex.gui.search;

import java.util.Map;

import t3.utils.state.ArgumentMap;
import t3.utils.state.ComponentState;
import t3.utils.state.StatefulComponent;

public class SearchTabType extends ComponentState {
    public SearchTabType() {
    }

    public SearchTabType(Map<String, Object> fields) {
        super(fields);
    }

    @Override
    public int getVersion() {
        return 1;
    }

    @Override
    public String getType() {
        return "SearchTab";
    }

    public SearchView createView(ArgumentMap argMap) {
        return new SearchView(this, argMap);
    }

    @Override
    public StatefulComponent createComponent(ArgumentMap argMap) {
        return createView(argMap);
    }
}
