/*
 * Implementers must handle the three per-task callbacks, each given the affected ProgressTask;
 * only the whole-queue callback has an empty default and can be left out.
 */
package t3.utils.tasks;

/**
 * Told about the tasks of an {@link EventHub}: added, updated, removed, and changes to the queue
 * as a whole.
 */
public interface TaskListener {

	void onTaskAdded(ProgressTask task);

	void onTaskUpdated(ProgressTask task);

	void onTaskRemoved(ProgressTask task);

	/** The set of queued tasks changed (tasks cleared, reordered...). Does nothing by default. */
	default void onQueueChanged() {
	}
}
