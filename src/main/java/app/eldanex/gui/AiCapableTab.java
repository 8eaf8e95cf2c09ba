package app.eldanex.gui;

/**
 * A query tab that shows the AI helper beside its results.
 */
public interface AiCapableTab {

	/** Shows the AI helper, or hides it. */
	void toggleAiHelper();
}
