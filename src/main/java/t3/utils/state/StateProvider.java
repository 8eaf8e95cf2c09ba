/*
 * Tells states built in code from states read back through savedVersion. Only the map constructor
 * sets it, and it stays null otherwise. getVersion falls back to the subclass's getCurrentVersion
 * while it is null, and isOutdated compares the two, so a fresh state is never outdated.
 */
package t3.utils.state;

import java.util.Map;

/**
 * Saved state of a top-level component whose format carries a version: a state built now has
 * {@link #getCurrentVersion()}, a state read back from a saved map keeps the version it was saved
 * with, so the component can tell an older format ({@link #isOutdated()}) and read it
 * accordingly. A state made for a component ({@link #StateProvider(StatefulComponent)}) keeps
 * that component ({@link #getComponent()}).
 */
public abstract class StateProvider extends ComponentState {

	private final Integer savedVersion;

	/**
	 * Transient and left null by the map constructor, so a restored state never carries a
	 * component.
	 */
	private final transient StatefulComponent component;

	/**
	 * Creates an empty state of the current version, to be filled with {@link #put}.
	 */
	protected StateProvider() {
		this.savedVersion = null;
		this.component = null;
	}

	/**
	 * Creates an empty state of the current version for the given component.
	 */
	protected StateProvider(StatefulComponent component) {
		this.savedVersion = null;
		this.component = component;
	}

	/**
	 * Creates the state from a map saved earlier with {@link #toMap()}, keeping the version it
	 * was saved with (the current version when the map has none).
	 */
	protected StateProvider(Map<?, ?> map) {
		super(map);
		// A missing or unparseable version leaves savedVersion null. The state then counts as
		// current, not outdated.
		this.savedVersion = map == null ? null : parseVersion(map.get(VERSION_KEY));
		this.component = null;
	}

	/**
	 * Returns the version of the state format this class writes.
	 */
	public abstract int getCurrentVersion();

	/**
	 * The version the state was saved with, or the current version for a state built now.
	 */
	@Override
	public int getVersion() {
		return savedVersion != null ? savedVersion : getCurrentVersion();
	}

	/**
	 * Tells whether the state was saved in an older format than the current one.
	 */
	public boolean isOutdated() {
		return getVersion() < getCurrentVersion();
	}

	/**
	 * The component the state was made for, or null for a state read back from a saved map.
	 */
	public StatefulComponent getComponent() {
		return component;
	}

	/**
	 * Numbers are truncated with intValue, so 2.9 gives 2. Text is trimmed before parsing, so " 3
	 * " gives 3 and "v3" gives null.
	 */
	private static Integer parseVersion(Object value) {
		if (value instanceof Number) {
			return ((Number) value).intValue();
		}
		if (value != null) {
			try {
				return Integer.valueOf(String.valueOf(value).trim());
			} catch (NumberFormatException e) {
				return null;
			}
		}
		return null;
	}
}
