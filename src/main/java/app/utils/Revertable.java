/*
 * The default methods make reverting opt-in: a view that overrides neither never offers Revert and
 * ignores the call.
 */
package app.utils;

/**
 * A view whose edits can be reverted to the saved version.
 */
public interface Revertable {

	/** Tells whether the Revert action is offered now. */
	default boolean isRevertEnabled() {
		return false;
	}

	/** Drops the edits and shows the saved version again. */
	default void revert() {
	}
}
