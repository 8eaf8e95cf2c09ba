package t3.task.ui;

/**
 * A tab that edits a task's settings before it runs (e.g. a BSON import page): whether it may be
 * saved or closed now, and its title, which names the task's target.
 */
public interface TaskEditor extends TaskTab {

	/** Whether saving is refused now. */
	boolean isSaveDisabled();

	/** Whether closing is refused now. */
	boolean isCloseDisabled();

	/** Shows the current target in the tab's title. */
	void updateTitle();
}
