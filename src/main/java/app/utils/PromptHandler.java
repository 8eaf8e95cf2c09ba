/*
 * Lets a view answer the close question by filling in the PromptResult it is handed.
 */
package app.utils;

/**
 * A view that is asked what to do with its unsaved work before it closes (e.g. when the window
 * closes); it records the answer in the result.
 */
public interface PromptHandler {

	void handlePrompt(PromptResult promptResult);
}
