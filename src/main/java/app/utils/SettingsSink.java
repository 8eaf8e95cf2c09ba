package app.utils;

import app.task.ui.TaskModel;

/**
 * A tab that edits the settings of a task: it has the task's model and saves what the user set.
 */
public interface SettingsSink {

	/** The model of the task the tab edits. */
	TaskModel getTaskSelector();

	/** Saves the settings. */
	void save();
}
