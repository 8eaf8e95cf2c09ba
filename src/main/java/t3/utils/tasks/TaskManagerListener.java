/*
 * Callbacks for a task's creation, update and removal, each given the ProgressTask, plus an
 * optional idle notification.
 */
package t3.utils.tasks;

public interface TaskManagerListener {
  void onCreated(ProgressTask task);

  void onUpdated(ProgressTask task);

  void onRemoved(ProgressTask task);

  /**
   * Default does nothing, so listeners override it only if needed.
   */
  default void onIdle() {
  };
}
