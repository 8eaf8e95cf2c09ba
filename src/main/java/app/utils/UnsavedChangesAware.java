package app.utils;

/**
 * A tab that asks to save its unsaved changes before it goes away.
 */
public interface UnsavedChangesAware {

	/** Asks to save the unsaved changes, if any; the result records whether it asked. */
	void checkUnsavedChanges(PromptResult result);

	/** Drops the saved state the tab compares its changes with. */
	void discardSavedState();
}
