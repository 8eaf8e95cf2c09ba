/*
 * Closes the active tab through ViewTabCloseListener with the prompt flag set to false.
 */
package app.eldanex.gui;

/**
 * The View menu's "Close Tab (No Prompt)": closes the active tab without asking about unsaved
 * work.
 */
class CloseTabNoPromptListener extends ViewTabCloseListener {

	CloseTabNoPromptListener(ViewMenuBuilder owner) {
		super(owner, false);
	}
}
