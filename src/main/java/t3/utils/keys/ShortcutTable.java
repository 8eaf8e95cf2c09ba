package t3.utils.keys;

import java.util.ArrayList;
import java.util.List;

/**
 * Shortcut table, containing the shortcut bindings that are currently registered.
 */
public class ShortcutTable {

	/**
	 * Definitions of the bindings in the shortcut table.
	 */
	final List<ShortcutBinding> bindings;

	public ShortcutTable() {
		this.bindings = new ArrayList<>();
	}

	public ShortcutBuilder builder(KeyMatcher keyMatcher) {
		return new ShortcutBuilder(this, keyMatcher);
	}

	/**
	 * @param stateMask - state mask
	 * @param keyCode   - key code to build
	 * @return a builder for a binding of this key combination
	 */
	public ShortcutBuilder builderFor(int stateMask, int keyCode) {
		return builder(KeyCombination.of(stateMask, keyCode));
	}

	/**
	 * @param keyCode - key code to build
	 * @return a builder for a binding of this key without modifiers
	 */
	public ShortcutBuilder builderForKey(int keyCode) {
		return builder(KeyCombination.ofKey(keyCode));
	}

	/** Same as {@link #builderFor(int, int)}. */
	public ShortcutBuilder forKeys(int stateMask, int keyCode) {
		return builderFor(stateMask, keyCode);
	}

	/** Same as {@link #builder(KeyMatcher)}. */
	public ShortcutBuilder forCondition(KeyMatcher keyMatcher) {
		return builder(keyMatcher);
	}

	public ShortcutBuilder builderForShortcut(ActionId shortcut) {
		return builder(new ShortcutMatcher(shortcut));
	}

	/**
	 * @return the first binding matching the key and accepting the context, or <code>null</code> if none.
	 */
	private ShortcutBinding findBinding(int keyCode, int stateMask, Object context) {
		// First match in registration order wins, so earlier bindings shadow later ones for the
		// same key.
		return bindings
				.stream()
				.filter(b -> b.matcher.matches(ShortcutUtils.normalizeKeyCode(keyCode), stateMask) && b.accepts(context))
				.findFirst()
				.orElse(null);
	}

	/**
	 * Returns <code>true</code> if a binding has been registered for the specified key event.
	 *
	 * @param context the context object
	 */
	public boolean hasBindingFor(int keyCode, int stateMask, Object context) {
		// Also checks the condition, so a bound key whose condition rejects the context counts as
		// unbound.
		return findBinding(keyCode, stateMask, context) != null;
	}

	/**
	 * Simpler check if a binding exists for a key
	 */
	public boolean hasBinding(int keyCode, int stateMask) {
		return hasBindingFor(keyCode, stateMask, null);
	}

	/** Same as {@link #builderForShortcut(ActionId)}: finish with {@link ShortcutBuilder#to(Runnable)}. */
	public ShortcutBuilder bind(ActionId shortcut) {
		return builderForShortcut(shortcut);
	}

	/** Same as {@link #builder(KeyMatcher)}. */
	public ShortcutBuilder bindKey(KeyMatcher keyMatcher) {
		return builder(keyMatcher);
	}

	/**
	 * Removes the bindings registered with this very matcher and returns a builder for a new
	 * binding of it, which takes their place.
	 */
	public ShortcutBuilder unbind(KeyMatcher keyMatcher) {
		bindings.removeIf(b -> b.matcher == keyMatcher || b.matcher.equals(keyMatcher));
		return builder(keyMatcher);
	}

	public void unbind(ShortcutBinding binding) {
		// Identity or equals lookup on ShortcutBinding; removing an unknown binding has no effect.
		bindings.remove(binding);
	}


	/**
	 * Dispatches the specified key to the first binding that matches it and accepts the given context.
	 *
	 * @param keyCode the main key code
	 * @param stateMask   the modifier state
	 * @param key     the context object passed to the binding's condition, may be null
	 * @return the result of the bound action, or false if no binding matched
	 */
	public boolean dispatchFor(int keyCode, int stateMask, Object key) {
		// Only the first accepting binding runs; if its action returns false no other binding is
		// tried.
		ShortcutBinding binding = findBinding(keyCode, stateMask, key);

		if (binding != null) {
			return binding.action.run();
		}

		return false;
	}

	public boolean dispatch(int keyCode, int stateMask) {
		return dispatchFor(keyCode, stateMask, null);
	}

}
