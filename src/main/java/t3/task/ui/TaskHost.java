package t3.task.ui;

import app.task.ui.TaskModel;

/**
 * A tab that edits a saved task through a {@link TaskModel} (its tool bar saves and runs it).
 */
public interface TaskHost {

	/** The model of the task the tab edits. */
	TaskModel getTaskModel();

	/** Whether the tab offers "Save as" (a copy under a new name). */
	boolean isSaveAsAllowed();
}
