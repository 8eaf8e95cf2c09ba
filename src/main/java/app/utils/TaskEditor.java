package app.utils;

/**
 * A tab that edits a task (an export, import, migration... set up to run again): the main
 * menu's task items load a saved task into it and save what it holds as a task.
 */
public interface TaskEditor {

	/** Lets the user pick a saved task and loads it into the tab. */
	void load();

	/** Saves the tab's settings into the task it was loaded from, or as a new task. */
	void saveTask();

	/** Saves the tab's settings as a new task under a name the user gives. */
	void saveTaskAs();
}
