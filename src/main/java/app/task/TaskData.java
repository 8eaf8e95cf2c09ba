package app.task;

/**
 * What a task view edits and saves: a task's settings (see {@link Task}).
 */
public interface TaskData {
}
