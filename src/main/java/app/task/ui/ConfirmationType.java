/*
 * Two confirmation subjects: running units immediately, or scheduling them for later.
 */
package app.task.ui;

/**
 * What a confirmation dialog of {@link ConfirmDialogs} asks about: running the task's units now,
 * or scheduling the task so they run later.
 */
public enum ConfirmationType {
	JOB_EXECUTION,
	JOB_SCHEDULING
}
