package app.utils;

/**
 * A view that keeps state the user edits; it is told when that state changed.
 */
public interface StateHolder {

	/** Marks the state as changed (unsaved). */
	default void markDirty() {
	}
}
