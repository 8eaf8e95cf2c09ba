/*
 * Wraps a StateMap built at construction from the given state; get and put work on that map, and
 * toMap builds a new StateMap from its values each time it is called.
 */
package app.utils;

import java.util.Map;

import app.eldanex.gui.StateMap;

/**
 * One entry of a saved list of states: a copy of a {@link StateMap} that further values can be
 * added to before it is stored again with {@link #toMap()}.
 */
public class StateEntry {

	private final StateMap values;

	public StateEntry(StateMap state) {
		// A null state gives an empty entry.
		this.values = state == null ? new StateMap() : new StateMap(state.toMap());
	}

	public StateEntry(Map<?, ?> map) {
		this.values = new StateMap(map);
	}

	public Object get(String key) {
		return values.get(key);
	}

	public void put(String key, Object value) {
		values.put(key, value);
	}

	/** The entry's values as a state of their own. */
	public StateMap toMap() {
		return new StateMap(values.toMap());
	}
}
