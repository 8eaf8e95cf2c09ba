/*
 * Saved state for the index manager tab, stored under type IndexManagerTab at version 1;
 * createComponent and newController build an IndexManagerTab controller from this state and the
 * given environment.
 */
package t3.eldanex.gui.index;

import java.util.Map;

import t3.utils.state.ArgumentMap;
import t3.utils.state.ComponentState;
import t3.utils.state.StatefulComponent;

public class IndexManagerTab2  extends ComponentState {

	public IndexManagerTab2() {
		super();
	}

	
	@Override
	public StatefulComponent createComponent(ArgumentMap environment) {
		return newController(environment);		
	}

	public IndexManagerTab2(Map savedState) {
		super(savedState);
	}
	
	@Override
	public int getVersion() { return 1; }
	
	@Override
	public String getType() {
		return "IndexManagerTab";
	}
	
	/**
	 * Keeps the state of the tab's info bar, under the key the bar is restored from.
	 */
	public void addInfoBar(StatefulComponent infoBar) {
		// Skipped when the bar has no state, leaving any earlier entry under that key in place.
		ComponentState barState = infoBar.getState();
		if (barState != null) {
			put("databaseInfoBar", barState.toMap());
		}
	}

	public IndexManagerTab newController(ArgumentMap environment) {
		return new IndexManagerTab(this, environment);		
	}
	
}
