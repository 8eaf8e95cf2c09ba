/*
 * Lets a script tab drive whichever part runs the shell without knowing the editor mode, by making
 * the same run-state and refresh calls on either part.
 */
package app.eldanex.gui.handlers;

import java.util.List;

/**
 * The part of a script tab that drives the shell in its current mode: the shell tab in
 * multi-editor mode, the results toolbar in single-editor mode. It follows the run state of the
 * shell (start, pause, resume, stop, clear) and names the script a query plan is made for.
 */
interface ShellToolbar {

	void setReadOnly(boolean readOnly);

	/**
	 * Adapts the result options to the last run: whether it succeeded and whether the tab preview
	 * is hidden.
	 */
	void applyResultsOptions(boolean successful, boolean hideTabPreview);

	/**
	 * Brings the active part up to date.
	 */
	void refreshActive();

	/**
	 * Sets the completion proposals offered while typing.
	 */
	void setCompletions(List completionItems);

	void refreshDisplay();

	void refreshStatus();

	/**
	 * Pause and resume bracket a suspended run, stop ends it early, and clear drops what the run
	 * left in the status.
	 */
	void pauseEditing();

	void resumeEditing();

	void stopEditing();

	void clearEditing();

	/**
	 * Returns the script a query plan would be made for.
	 */
	String getUnitTarget();
}
