/*
 * A tab whose TaskModel drives running, saving and closing its task.
 */
package t3.tasks.ui;

import app.task.ui.TaskModel;

/**
 * A tab that edits a task: its task model drives the run, save and close actions.
 */
public interface TaskEditorTab {

	TaskModel getTaskModel();
}
