/*
 * Collection-tab state that records a format version. A new state gets VERSION, a state read from
 * a map keeps the number stored under VERSION_KEY, and createComponent builds a CollectionTab from
 * it.
 */
package app.eldanex.gui;

import java.util.Map;

import t3.utils.state.ArgumentMap;
import t3.utils.state.ComponentState;
import t3.utils.state.StatefulComponent;

/**
 * Saved state of a collection tab (query, paging, layout, view and connection), restored through
 * {@code CollectionTab(TabState, ArgumentMap)}. Version 2 added the read-only lock.
 */
public class TabState extends ComponentState {

	public static final String TYPE = "CollectionTab";

	/** The version of this format. */
	public static final int VERSION = 2;

	private final int version;

	public TabState() {
		super();
		version = VERSION;
	}

	/** Reads a saved state; its own version is kept, 1 when it has none. */
	public TabState(Map<?, ?> map) {
		super(map);
		Object saved = map == null ? null : map.get(VERSION_KEY);
		// A missing or non-numeric entry counts as version 1; a stored Long 2 reads as 2.
		version = saved instanceof Number n ? n.intValue() : 1;
	}

	@Override
	public String getType() {
		return TYPE;
	}

	@Override
	public int getVersion() {
		return version;
	}

	/** Puts every entry of the map, replacing values of the same key. */
	public void putAll(Map<String, ?> values) {
		// Goes through put for each entry, so a null map throws NullPointerException.
		values.forEach(this::put);
	}

	@Override
	public StatefulComponent createComponent(ArgumentMap arguments) {
		return new CollectionTab(this, arguments);
	}
}
