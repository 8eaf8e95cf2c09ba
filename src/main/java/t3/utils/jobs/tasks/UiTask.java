package t3.utils.jobs.tasks;

/**
 * Work started from the user interface that runs away from the UI thread.
 */
public abstract class UiTask {

	/** Does the work; a thrown exception is the task's failure. */
	public abstract void execute() throws Exception;
}
