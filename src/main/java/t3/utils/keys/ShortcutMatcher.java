/*
 * Matches a key when any of the action's key combinations matches it, reading them on every call;
 * ShortcutTable.builderForShortcut builds bindings with it.
 */
package t3.utils.keys;

/**
 * Matches a specific named shortcut.
 */
class ShortcutMatcher implements KeyMatcher {

	private final ActionId shortcut;

	ShortcutMatcher(ActionId shortcut) {
		this.shortcut = shortcut;
	}

	@Override
	public boolean matches(int keyCode, int stateMask) {
		return shortcut.getKeyCombinations().stream().anyMatch(combination -> combination.matches(keyCode, stateMask));
	}

	@Override
	public String toString() {
		return shortcut.name() + " (" + shortcut.formatKeyCombinations() + ")";
	}

}
