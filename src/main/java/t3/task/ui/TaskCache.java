package t3.task.ui;

/**
 * What a task tab keeps about its target between edits. The BSON import pages hold one for their
 * target connection.
 */
public class TaskCache {
}
