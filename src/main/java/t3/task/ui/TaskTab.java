package t3.task.ui;

/**
 * A tab that edits a saved task (import, migration...). The tab keeps its task model and is
 * registered with {@code OpenItemTabs} under the task's id, so opening the task again brings the
 * tab forward.
 */
public interface TaskTab {
}
