/*
 * Lets a view answer the prompt about its unsaved changes by filling in the given result object.
 */
package t3.utils.gui;

import app.utils.PromptResult;

/**
 * A view asked what to do with its unsaved changes (e.g. when the window closes); it records its
 * answer in the result.
 */
public interface PromptHandler {

	void onPrompt(PromptResult result);
}
