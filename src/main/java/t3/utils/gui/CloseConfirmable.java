package t3.utils.gui;

import app.utils.PromptResult;

/**
 * Something that may hold unsaved changes and so is asked before it closes.
 */
public interface CloseConfirmable {

	/** Whether it may close now; {@code force} closes without asking. */
	boolean canClose(boolean force);

	/**
	 * Asks about unsaved changes (saving them if the user wants); sets {@code result.result} when
	 * closing is to be cancelled, and {@code result.discardAll} to stop asking for the next ones.
	 */
	void checkUnsavedChanges(PromptResult result);

	/** Asks to save unsaved changes; true when the user cancelled. */
	boolean promptToSave();
}
