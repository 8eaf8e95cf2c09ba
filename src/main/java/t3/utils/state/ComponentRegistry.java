/*
 * Restores components from saved states and captures states back from live components, keeping
 * track of which components exist. restore pushes the state on a stack while the component is
 * created, so that creation can call restoreSubordinate to rebuild nested components from the
 * parent state under their class keys. capture works the other way: it takes a control's state and
 * adds, recursively, the states of registered controls whose closest registered ancestor is that
 * control. Restoring from a map first builds the state object through the (Map) constructor of the
 * state class that the component's restore constructor takes.
 */
package t3.utils.state;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentLinkedDeque;

import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Widget;
import org.pmw.tinylog.Logger;

/**
 * Bookkeeping behind {@link StatefulComponent}: the states being restored, the registered
 * components, and the creation of components from saved states.
 */
final class ComponentRegistry {

	/**
	 * States being restored, innermost first. Restores run on the UI thread; other threads only
	 * look at the top.
	 */
	private static final Deque<ComponentState> RESTORING = new ConcurrentLinkedDeque<>();

	/**
	 * Registered components; weak, so a component that is gone without being disposed is dropped.
	 */
	private static final Set<StatefulComponent> REGISTERED = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));

	private ComponentRegistry() {
	}

	static ComponentState current() {
		// Returns the innermost state being restored, or null outside any restore.
		return RESTORING.peek();
	}

	static void register(StatefulComponent component) {
		// Disposed widgets are not registered, and a widget gets its dispose listener only on
		// first registration, so repeated calls add no more listeners.
		if (component instanceof Widget) {
			Widget widget = (Widget) component;
			if (widget.isDisposed()) {
				return;
			}
			if (REGISTERED.add(component)) {
				widget.addDisposeListener(e -> REGISTERED.remove(component));
			}
		} else {
			// Components that are not widgets leave the set only when they are garbage-collected,
			// since nothing removes them.
			REGISTERED.add(component);
		}
	}

	/**
	 * Returns the key of a component class: the result of its static
	 * {@code getSubordinateStateKey()} method if it has one, else the class name with a lower-case
	 * first letter.
	 */
	static String subordinateKey(Class<?> type) {
		try {
			// getMethod finds only public methods, inherited ones included. A method that is not
			// static, returns another type or gives null falls back to the class name without a
			// log.
			Method method = type.getMethod("getSubordinateStateKey");
			if (Modifier.isStatic(method.getModifiers()) && method.getReturnType() == String.class) {
				String key = (String) method.invoke(null);
				if (key != null) {
					return key;
				}
			}
		} catch (NoSuchMethodException e) {
			// Falls back to the class name.
		} catch (ReflectiveOperationException | RuntimeException e) {
			// Errors raised by the method are logged, and the class name is used instead.
			Logger.warn(e, "Could not read the state key of {}", type.getName());
		}
		String name = type.getSimpleName();
		// For example, QueryPanel gives queryPanel; an anonymous class has an empty simple name,
		// so its full name is used.
		return name.isEmpty() ? type.getName() : Character.toLowerCase(name.charAt(0)) + name.substring(1);
	}

	static <T> T restore(Class<T> type, ComponentState state, ArgumentMap arguments) {
		if (state == null) {
			return null;
		}
		app.utils.Feature feature = state.getAppFeature();
		// A state whose feature is not available yields null before any component is created.
		if (feature != null && !app.utils.FeatureFlags2.isAvailable(feature)) {
			Logger.info("Saved state of type {} is not restored: feature {} is not available", state.getType(), feature);
			return null;
		}
		Object component;
		// The state is pushed before create so that code running during creation sees it through
		// current, and popped in finally so a failure never leaves it on the stack.
		RESTORING.push(state);
		try {
			component = create(type, state, arguments);
		} catch (ReflectiveOperationException | RuntimeException e) {
			Logger.warn(e, "Could not restore {} from saved state of type {}", type.getSimpleName(), state.getType());
			return null;
		} finally {
			RESTORING.pop();
		}
		// A null or wrongly typed result is rejected; only a matching component is registered.
		if (!type.isInstance(component)) {
			Logger.warn("Saved state of type {} gave {} instead of {}", state.getType(), component == null ? null : component.getClass().getName(), type.getName());
			return null;
		}
		if (component instanceof StatefulComponent) {
			register((StatefulComponent) component);
		}
		return type.cast(component);
	}

	static <T> T restore(Class<T> type, Map<?, ?> map, ArgumentMap arguments) {
		if (map == null) {
			return null;
		}
		// Passing null asks for a constructor whose state class is concrete and has a (Map)
		// constructor, because the state must be built from the map first.
		Constructor<?> restoreConstructor = restoreConstructor(type, null);
		if (restoreConstructor == null) {
			Logger.warn("{} has no constructor taking a saved state and an ArgumentMap", type.getName());
			return null;
		}
		ComponentState state;
		try {
			Constructor<?> stateConstructor = restoreConstructor.getParameterTypes()[0].getDeclaredConstructor(Map.class);
			// The (Map) constructor may be non-public; setAccessible opens it.
			stateConstructor.setAccessible(true);
			state = (ComponentState) stateConstructor.newInstance(map);
		} catch (ReflectiveOperationException | RuntimeException e) {
			Logger.warn(e, "Could not read the saved state of {}", type.getName());
			return null;
		}
		Object savedType = map.get(ComponentState.TYPE_KEY);
		// A map without _type is accepted; one whose _type differs from the built state's getType
		// is refused, for example a saved "editor" map read into a state typed "console".
		if (savedType != null && !savedType.equals(state.getType())) {
			Logger.warn("Saved state of type {} does not fit {}", savedType, type.getName());
			return null;
		}
		return restore(type, state, arguments);
	}

	static <T> T restoreSubordinate(Class<T> type, ArgumentMap arguments) {
		ComponentState parent = current();
		// This only works during a restore: outside one there is no parent state, and null is
		// returned.
		if (parent == null) {
			return null;
		}
		Object saved = parent.get(subordinateKey(type));
		// The nested entry is a state object when the parent was captured in this session, or a
		// map after toMap; anything else gives null.
		if (saved instanceof ComponentState) {
			return restore(type, (ComponentState) saved, arguments);
		}
		if (saved instanceof Map) {
			return restore(type, (Map<?, ?>) saved, arguments);
		}
		return null;
	}

	static ComponentState capture(StatefulComponent component) {
		ComponentState state = component.getState();
		// Components that are not controls, and null states, are returned without subordinates,
		// because nesting is found through the control tree.
		if (state == null || !(component instanceof Control)) {
			return state;
		}
		List<StatefulComponent> registered;
		// The set is copied under its lock, as iterating a synchronized set requires, and the
		// recursion then works on a stable list.
		synchronized (REGISTERED) {
			registered = new ArrayList<>(REGISTERED);
		}
		for (StatefulComponent subordinate : registered) {
			if (subordinate != component && subordinate instanceof Control && !((Control) subordinate).isDisposed()
					&& nearestRegisteredAncestor((Control) subordinate, registered) == component) {
				ComponentState subordinateState = capture(subordinate);
				if (subordinateState != null) {
					// The key comes from the subordinate's class, so two subordinates of one class
					// write the same entry and the one written later stays.
					state.put(subordinateKey(subordinate.getClass()), subordinateState);
				}
			}
		}
		return state;
	}

	/**
	 * Returns the closest control above the given one that is a registered component, or null.
	 */
	private static Object nearestRegisteredAncestor(Control control, List<StatefulComponent> registered) {
		// Walks up the parent chain and stops at the first registered control; reaching a control
		// with no parent ends the loop with null.
		for (Control parent = control.getParent(); parent != null; parent = parent.getParent()) {
			if (registered.contains(parent)) {
				return parent;
			}
		}
		return null;
	}

	/**
	 * Creates the component through the state's factory, or through the component's restore
	 * constructor if the state class has no factory.
	 */
	private static Object create(Class<?> type, ComponentState state, ArgumentMap arguments) throws ReflectiveOperationException {
		try {
			// A state class that overrides none of the factory methods throws NoFactoryException,
			// which selects the constructor fallback; other exceptions pass up to restore.
			return state.createComponent(arguments);
		} catch (ComponentState.NoFactoryException e) {
			// The constructor's state parameter must accept this state's class, for example by
			// being typed as a superclass of it.
			Constructor<?> constructor = restoreConstructor(type, state.getClass());
			if (constructor == null) {
				throw new IllegalStateException(type.getName() + " cannot be created from saved state of type " + state.getType());
			}
			// setAccessible allows restore constructors that are not public.
			constructor.setAccessible(true);
			return constructor.newInstance(state, arguments);
		}
	}

	/**
	 * Finds the constructor {@code (StateClass, ArgumentMap)} of a component class.
	 *
	 * @param stateClass the class of the state at hand, or null for any concrete state class that
	 *                   can be read from a map
	 */
	private static Constructor<?> restoreConstructor(Class<?> type, Class<?> stateClass) {
		for (Constructor<?> constructor : type.getDeclaredConstructors()) {
			Class<?>[] parameters = constructor.getParameterTypes();
			// Only constructors taking a ComponentState subtype and an ArgumentMap qualify; the
			// first match in getDeclaredConstructors order is used.
			if (parameters.length != 2 || parameters[1] != ArgumentMap.class || !ComponentState.class.isAssignableFrom(parameters[0])) {
				continue;
			}
			if (stateClass != null ? parameters[0].isAssignableFrom(stateClass) : readableFromMap(parameters[0])) {
				return constructor;
			}
		}
		return null;
	}

	private static boolean readableFromMap(Class<?> stateClass) {
		// An abstract state class cannot be instantiated from a map.
		if (Modifier.isAbstract(stateClass.getModifiers())) {
			return false;
		}
		try {
			// Constructors of any access level count, since the caller opens them with
			// setAccessible.
			stateClass.getDeclaredConstructor(Map.class);
			return true;
		} catch (NoSuchMethodException e) {
			return false;
		}
	}

}
