/*
 * Rebuilds a saved state in three steps. It reads the raw map from SessionState, picks a class by
 * the stored type name, and calls that class's map constructor reflectively. Every failure along
 * the way gives null, not an exception. A type must be registered before getState is asked for it,
 * or the state reads as missing.
 */
package t3.utils.state;

import java.lang.reflect.Constructor;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.pmw.tinylog.Logger;

import app.utils.FeatureFlags2;
import t3.utils.services.SessionState;

/**
 * The saved states of the top-level components of the last session, as {@link ComponentState}
 * objects. The states themselves are kept by {@link SessionState}; this store turns a saved map
 * back into the state class registered for its type name (see {@link #register(String, Class)}),
 * and leaves out states whose feature the licence in force does not grant.
 */
public final class ComponentStateStore {

	/**
	 * Created eagerly with the class, so every caller shares one registry of type names.
	 */
	private static final ComponentStateStore INSTANCE = new ComponentStateStore();

	/**
	 * A concurrent map, so registration and lookups may run on different threads. Registering a
	 * second class under a name replaces the first.
	 */
	private final Map<String, Class<? extends ComponentState>> types = new ConcurrentHashMap<>();

	private ComponentStateStore() {
	}

	public static ComponentStateStore getInstance() {
		return INSTANCE;
	}

	/**
	 * Registers the state class saved under a type name. The class needs a constructor taking the
	 * saved map.
	 */
	public void register(String type, Class<? extends ComponentState> stateClass) {
		if (type != null && stateClass != null) {
			types.put(type, stateClass);
		}
	}

	/** The state class registered for a type name, or null. */
	public Class<? extends ComponentState> getStateClass(String type) {
		return type == null ? null : types.get(type);
	}

	/**
	 * The saved state under a key, or null when there is none, its type is not registered, it
	 * cannot be read or its feature is not available.
	 */
	public ComponentState getState(String key) {
		Map<String, Object> saved = SessionState.getInstance().getState(key);
		if (saved == null) {
			return null;
		}
		Object type = saved.get(ComponentState.TYPE_KEY);
		// A map without TYPE_KEY is looked up under its own session key, so a state saved under
		// "TextComponent" with no type still finds the class registered as "TextComponent". A
		// non-string type goes through String.valueOf.
		Class<? extends ComponentState> stateClass = getStateClass(type == null ? key : String.valueOf(type));
		if (stateClass == null) {
			Logger.debug("No state class registered for saved state {} of type {}", key, type);
			return null;
		}
		ComponentState state;
		try {
			Constructor<? extends ComponentState> constructor = stateClass.getDeclaredConstructor(Map.class);
			// setAccessible lets the map constructor be private or package-private. Any reflective
			// failure, or an exception thrown by the constructor itself, is logged and gives null.
			constructor.setAccessible(true);
			state = constructor.newInstance(saved);
		} catch (ReflectiveOperationException | RuntimeException e) {
			Logger.warn(e, "Could not read the saved state {}", key);
			return null;
		}
		// The feature is only known once the state is built, so the check has to follow
		// construction. A state whose feature is null is always returned.
		if (state.getAppFeature() != null && !FeatureFlags2.isAvailable(state.getAppFeature())) {
			return null;
		}
		return state;
	}

	/** Saves a state under a key for the next session; null removes it. */
	public void putState(String key, ComponentState state) {
		SessionState.getInstance().putState(key, state);
	}
}
