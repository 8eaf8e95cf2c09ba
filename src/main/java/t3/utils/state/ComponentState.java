/*
 * Keeps a component's saved values in an ordered, string-keyed map, and converts them, nested
 * states included, to plain maps and back. Saving fills the map with put and flattens it with
 * toMap, which adds the type and version. Restoring hands such a map to a subclass's (Map)
 * constructor, which drops those two entries again. The version and factory methods form chains in
 * which each default calls the next, ending in 1 and in NoFactoryException; ComponentRegistry
 * catches that exception to fall back to the component's own constructor.
 */
package t3.utils.state;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Saved state of a UI component, kept between sessions: a map of named values plus the type name
 * and version of the state. Each kind of component has its own subclass, which names the type,
 * gives the version and creates the component from the state (see {@link #createComponent}).
 * <p>
 * A subclass is built empty, filled with {@link #put} when the state is saved, and rebuilt from
 * {@link #toMap()} through its {@code (Map)} constructor when the state is restored.
 * <p>
 * The version and factory methods exist under several names; a subclass overrides one of each
 * and the others lead to it.
 */
public abstract class ComponentState {

	/**
	 * Key of the type name in {@link #toMap()}.
	 */
	public static final String TYPE_KEY = "_type";

	/**
	 * Key of the version in {@link #toMap()}.
	 */
	public static final String VERSION_KEY = "_version";

	/**
	 * Insertion order is kept, so toMap lists values in the order they were first put.
	 */
	private final Map<String, Object> values = new LinkedHashMap<>();

	/**
	 * Creates an empty state, to be filled with {@link #put}.
	 */
	public ComponentState() {
	}

	/**
	 * Creates the state from a map saved earlier with {@link #toMap()}; the type and version
	 * entries are left out of the values.
	 */
	public ComponentState(Map<?, ?> map) {
		if (map != null) {
			// Keys become strings, so 3 gives "3" and a null key gives "null"; a null map gives an
			// empty state.
			map.forEach((key, value) -> values.put(String.valueOf(key), value));
		}
		// These entries are removed after copying, so toMap always writes them fresh from getType
		// and getVersion.
		values.remove(TYPE_KEY);
		values.remove(VERSION_KEY);
	}

	/**
	 * Returns the saved value, or null if there is none.
	 */
	public Object get(String key) {
		return values.get(key);
	}

	/**
	 * Returns the saved value, or the given default if there is none.
	 */
	public Object getOrDefault(String key, Object defaultValue) {
		// A key saved with null returns null, not the default; only an absent key gives the
		// default.
		return values.containsKey(key) ? values.get(key) : defaultValue;
	}

	/**
	 * Saves a value; values should be plain data (strings, numbers, booleans, lists, maps) or
	 * nested states.
	 */
	public void put(String key, Object value) {
		// Putting a key again replaces its value while the key keeps its first position.
		values.put(key, value);
	}

	/**
	 * Returns the name identifying this kind of state; it is stored with the state and must stay
	 * stable.
	 */
	public abstract String getType();

	/**
	 * Returns the licensed feature the component belongs to, or null if it needs none. A saved
	 * state whose feature is not available is not restored.
	 */
	public app.utils.Feature getAppFeature() {
		// By default a state belongs to no feature, so restore never skips it.
		return null;
	}

	/**
	 * Returns the version of the state format, 1 unless a subclass says otherwise.
	 */
	public int getVersion() {
		// Each default calls the next one, down to getMaxInstances, so overriding one method
		// changes it and every method before it. If getPriority is overridden to return 2, then
		// getVersion, getKind and getPriority give 2, while getComponentType stays 1.
		return getKind();
	}

	/**
	 * Same as {@link #getVersion()}.
	 */
	public int getKind() {
		return getPriority();
	}

	/**
	 * Same as {@link #getVersion()}.
	 */
	public int getPriority() {
		return getComponentType();
	}

	/**
	 * Same as {@link #getVersion()}.
	 */
	public int getComponentType() {
		return getValueCount();
	}

	/**
	 * Same as {@link #getVersion()}.
	 */
	public int getValueCount() {
		return getMaxInstances();
	}

	/**
	 * Same as {@link #getVersion()}.
	 */
	public int getMaxInstances() {
		return 1;
	}

	/**
	 * Creates the component described by this state.
	 *
	 * @param arguments what the component needs besides the state, e.g. its parent
	 * @return the new component
	 * @throws UnsupportedOperationException if the subclass creates no components; the
	 *                                       component's own restore constructor is used then
	 */
	public StatefulComponent createComponent(ArgumentMap arguments) {
		// Calls pass down the chain to instantiate; overriding any method in the chain supplies
		// every method before it, and overriding none leaves the default that throws.
		return create(arguments);
	}

	/**
	 * Same as {@link #createComponent(ArgumentMap)}.
	 */
	public StatefulComponent create(ArgumentMap arguments) {
		return createControl(arguments);
	}

	/**
	 * Same as {@link #createComponent(ArgumentMap)}.
	 */
	public StatefulComponent createControl(ArgumentMap arguments) {
		return createState(arguments);
	}

	/**
	 * Same as {@link #createComponent(ArgumentMap)}.
	 */
	public StatefulComponent createState(ArgumentMap arguments) {
		return instantiate(arguments);
	}

	/**
	 * Same as {@link #createComponent(ArgumentMap)}.
	 */
	public StatefulComponent instantiate(ArgumentMap arguments) {
		// ComponentRegistry.create catches exactly this type; another
		// UnsupportedOperationException would not trigger the constructor fallback.
		throw new NoFactoryException(getClass());
	}

	/**
	 * Returns the state as a plain map, nested states included, with the type and version under
	 * {@link #TYPE_KEY} and {@link #VERSION_KEY}; the subclass's {@code (Map)} constructor reads it
	 * back.
	 */
	public Map<String, Object> toMap() {
		Map<String, Object> map = new LinkedHashMap<>();
		values.forEach((key, value) -> map.put(key, plain(value)));
		// The type and version are written after the values, so a value put under _type or
		// _version is replaced here.
		map.put(TYPE_KEY, getType());
		map.put(VERSION_KEY, getVersion());
		return map;
	}

	/**
	 * Turns nested states, also inside lists and maps, into maps.
	 */
	private static Object plain(Object value) {
		// Recurses into lists and map values, building new collections; map keys and all other
		// values pass through unchanged.
		if (value instanceof ComponentState) {
			return ((ComponentState) value).toMap();
		}
		if (value instanceof List) {
			List<Object> list = new ArrayList<>();
			((List<?>) value).forEach(element -> list.add(plain(element)));
			return list;
		}
		if (value instanceof Map) {
			Map<Object, Object> map = new LinkedHashMap<>();
			((Map<?, ?>) value).forEach((key, element) -> map.put(key, plain(element)));
			return map;
		}
		return value;
	}

	/**
	 * Thrown by the factory methods of a state class that creates no components.
	 */
	static final class NoFactoryException extends UnsupportedOperationException {

		private static final long serialVersionUID = 1L;

		NoFactoryException(Class<?> stateClass) {
			// The message names the state class.
			super(stateClass.getName() + " creates no components");
		}

	}

}
