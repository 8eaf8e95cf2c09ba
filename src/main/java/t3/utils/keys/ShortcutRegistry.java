/*
 * Holds one ShortcutTable for the whole application. The enum constant is built once, so every
 * caller of getShortcutTable gets the same table.
 */
package t3.utils.keys;

/**
 * Application-wide singleton holding the global shortcut table.
 */
public enum ShortcutRegistry {

	/**
	 * Single shared table for the whole application, created once when the enum loads.
	 */
	INSTANCE(new ShortcutTable());

	private final ShortcutTable shortcutTable;

	ShortcutRegistry(ShortcutTable shortcutTable) {
		this.shortcutTable = shortcutTable;
	}

	public ShortcutTable getShortcutTable() {
		return shortcutTable;
	}

}
