/*
 * Holds an in-memory lookup of states by id for the whole process; nothing here reads or writes
 * disk.
 */
package t3.utils.state;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Saved component states that other states refer to by id (the older layout kept some editor
 * contents as separate states and stored only their id).
 */
public final class StatesById {

	private static final StatesById INSTANCE = new StatesById();

	/**
	 * ConcurrentHashMap rejects null keys and values. The null checks in put, findById and remove
	 * turn such calls into no-ops or a null result instead of exceptions.
	 */
	private final Map<String, ComponentState> states = new ConcurrentHashMap<>();

	private StatesById() {
	}

	public static StatesById instance() {
		return INSTANCE;
	}

	/**
	 * Keeps a state under its id, replacing one kept under the same id.
	 */
	public void put(String id, ComponentState state) {
		if (id != null && state != null) {
			states.put(id, state);
		}
	}

	/**
	 * Returns the state kept under the id, or null.
	 */
	public ComponentState findById(String id) {
		return id == null ? null : states.get(id);
	}

	/**
	 * Forgets the state kept under the id.
	 */
	public void remove(String id) {
		if (id != null) {
			states.remove(id);
		}
	}
}
