/*
 * Defines what a component must provide to be saved and restored, and hands every static helper to
 * ComponentRegistry. Capture runs getState, captureState, saveState, serialize, getViewSettings in
 * turn. Overriding any one link therefore supplies the state to every name above it, and the chain
 * ends in null. The registration aliases all end in register(). Restoring a subordinate reads the
 * registry's current restore, so it gives a result only while its enclosing component is being
 * restored.
 */
package t3.utils.state;

import java.util.Map;

/**
 * A UI component whose state is saved when the session ends and restored in the next one.
 * <p>
 * The component returns its state as a {@link ComponentState} (the capture method exists under
 * several names; an implementation overrides one and the others lead to it). To restore, the
 * state creates the component again, through its factory method or the component's restore
 * constructor {@code (StateClass, ArgumentMap)}.
 * <p>
 * A component nested in another one (a subordinate, e.g. a bar inside a tab) names its key with a
 * static {@code getSubordinateStateKey()} method, or uses its decapitalized class name. It is
 * saved under that key in the state of the nearest registered stateful component around it (see
 * {@link #captureWithSubordinates}) and restored with {@link #restore(Class, ArgumentMap)} while
 * that one is being restored. A subordinate that was built fresh calls {@link #register()}.
 */
public interface StatefulComponent {

	/**
	 * Returns the state to save, or null if there is nothing to save.
	 */
	default ComponentState getState() {
		// Overriding getState itself skips the whole chain. A component that overrides a lower
		// link must leave the links above it alone, or the lower one is never reached.
		return captureState();
	}

	/**
	 * Same as {@link #getState()}.
	 */
	default ComponentState captureState() {
		return saveState();
	}

	/**
	 * Same as {@link #getState()}.
	 */
	default ComponentState saveState() {
		return serialize();
	}

	/**
	 * Same as {@link #getState()}.
	 */
	default ComponentState serialize() {
		return getViewSettings();
	}

	/**
	 * Same as {@link #getState()}.
	 */
	default ComponentState getViewSettings() {
		// End of the chain: a component that overrides none of the links saves nothing.
		return null;
	}

	/**
	 * Tells whether the component has state worth saving.
	 */
	default boolean hasState() {
		return true;
	}

	/**
	 * Returns the key the component's state is saved under.
	 */
	default String getStateKey() {
		// Passes the runtime class, not the interface, so each subclass gets the key of its own
		// class unless it overrides this.
		return ComponentRegistry.subordinateKey(getClass());
	}

	/**
	 * Registers a component that was built fresh rather than restored, so its state is saved with
	 * that of the component around it. Restored components are registered already. A widget is
	 * unregistered when it is disposed.
	 */
	default void register() {
		ComponentRegistry.register(this);
	}

	/**
	 * Same as {@link #register()}.
	 */
	default void registerComponent() {
		// All three aliases lead to register(). Overriding register() changes them all, while
		// overriding one alias changes only that name.
		register();
	}

	/**
	 * Same as {@link #register()}.
	 */
	default void afterCreate() {
		register();
	}

	/**
	 * Same as {@link #register()}; factories call it once a fresh component is built.
	 */
	default void init() {
		register();
	}

	/**
	 * Tells that the component's state changed. The state is captured when the session is saved,
	 * so the default has nothing to do; a component that keeps listeners overrides it.
	 */
	default void notifyChanged() {
	}

	/**
	 * Returns the state being restored at the moment, or null when no restore is running.
	 */
	static ComponentState current() {
		// The answer depends on when this is called. During a restore started through the registry
		// it gives that state, and otherwise null.
		return ComponentRegistry.current();
	}

	/**
	 * Same as {@link #current()}.
	 */
	static ComponentState getActive() {
		return current();
	}

	/**
	 * Creates a component from its saved state and registers it.
	 *
	 * @param type      the component class expected
	 * @param state     the saved state, may be null
	 * @param arguments what the component needs besides the state, e.g. its parent
	 * @return the component, or null if the state is null or the component could not be restored
	 */
	static <T> T restore(Class<T> type, ComponentState state, ArgumentMap arguments) {
		// A literal null as state is ambiguous between this overload and the Map one, so callers
		// need a typed variable or a cast.
		return ComponentRegistry.restore(type, state, arguments);
	}

	/**
	 * Creates a component from a state saved as a map (see {@link ComponentState#toMap()}) and
	 * registers it. The state class is the one the component's restore constructor takes.
	 *
	 * @return the component, or null if the map is null, holds another type of state or the
	 *         component could not be restored
	 */
	static <T> T restore(Class<T> type, Map<?, ?> state, ArgumentMap arguments) {
		return ComponentRegistry.restore(type, state, arguments);
	}

	/**
	 * Restores a subordinate component from the state being restored at the moment.
	 *
	 * @return the component, or null if no restore is running, the running one holds no state for
	 *         this component or it could not be restored
	 */
	static <T> T restore(Class<T> type, ArgumentMap arguments) {
		// No state is passed here; the registry looks this component's entry up in the state it is
		// restoring right now.
		return ComponentRegistry.restoreSubordinate(type, arguments);
	}

	/**
	 * Same as {@link #restore(Class, ArgumentMap)}.
	 */
	static <T> T restoreFromState(Class<T> type, ArgumentMap arguments) {
		return restore(type, arguments);
	}

	/**
	 * Same as {@link #restore(Class, ArgumentMap)}.
	 */
	static <T> T find(Class<T> type, ArgumentMap arguments) {
		return restore(type, arguments);
	}

	/**
	 * Returns the component's state with the states of the registered subordinates inside it
	 * added under their keys; null if the component has no state.
	 */
	static ComponentState captureWithSubordinates(StatefulComponent component) {
		// Subordinate states are merged inside the registry. The outer state still comes from the
		// component's own capture chain.
		return ComponentRegistry.capture(component);
	}

}
