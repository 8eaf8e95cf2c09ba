package t3.utils.tasks;

/**
 * On cancel PENDING tasks fail; RUNNING ones fail only if the parent fails children on cancel.
 */
public enum TaskState {
    RUNNING, DONE, ERROR, PENDING, WAITING;
}
