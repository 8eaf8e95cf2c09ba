/*
 * Component state with no fields of its own: both constructors hand off to ComponentState, and
 * getType reports the TYPE constant.
 */
package app.eldanex.gui;

import java.util.Map;

import t3.utils.state.ComponentState;

/**
 * A plain saved state: a map of values that a component writes when it is saved and reads back
 * in its restore constructor {@code (StateMap, ArgumentMap)}.
 */
public class StateMap extends ComponentState {

	public static final String TYPE = "StateMap";

	public StateMap() {
		super();
	}

	public StateMap(Map<?, ?> map) {
		super(map);
	}

	@Override
	public String getType() {
		return TYPE;
	}
}
