/*
 * View-tab state with no fields of its own: it reports TYPE, merges entries through put, and
 * creates a ViewTab from itself on restore.
 */
package app.eldanex.gui;

import java.util.Map;

import t3.utils.state.ArgumentMap;
import t3.utils.state.ComponentState;
import t3.utils.state.StatefulComponent;

/**
 * Saved state of a view tab (query, paging, layout, view mode, connection and the view's
 * definition as JSON under "view.info"), restored through {@code ViewTab(ViewState, ArgumentMap)}.
 */
public class ViewState extends ComponentState {

	public static final String TYPE = "ViewTab";

	public ViewState() {
		super();
	}

	/** Reads a saved state. */
	public ViewState(Map<?, ?> map) {
		super(map);
	}

	@Override
	public String getType() {
		return TYPE;
	}

	/** Puts every entry of the map, replacing values of the same key. */
	public void merge(Map<String, ?> values) {
		// A null map throws NullPointerException.
		values.forEach(this::put);
	}

	@Override
	public StatefulComponent createComponent(ArgumentMap arguments) {
		return new ViewTab(this, arguments);
	}
}
