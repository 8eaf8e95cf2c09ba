/*
 * Keeps the task list newest first and tells listeners about creation, updates and removal. Tasks
 * made via TaskBuilder come back through createTask. Created and added tasks are announced
 * asynchronously via SwtUtils, while updates and removals are announced on the calling thread.
 * Cancelling walks the children first, then hands the task to the runner, and may fail the task or
 * climb to its parent.
 */
package t3.utils.tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.pmw.tinylog.Logger;

import app.utils.docsview.TaskOwner;
import t3.utils.swt.SwtUtils;

public class TaskManager implements Cloneable {

  private final ArrayList tasks = new ArrayList();
  private final Consumer runner;
  private final List listeners = new ArrayList<>();

  public TaskManager(Consumer runner) {
    this.runner = runner;
  }

  public TaskBuilder newBuilder() {
    return new TaskBuilder(this);
  }

  /** Same as {@link #newBuilder()}. */
  public TaskBuilder taskBuilder() {
    return newBuilder();
  }

  ProgressTask createTask(TaskBuilder p) {
    ProgressTask task = new ProgressTask(this, p.parent, p.title, p.description, p.owner, p.options, p.totalWork, p.cancellable, p.cancelsParent, p.failsChildrenOnCancel, p.doneCallback, p.timeout);
    // Inserting at index 0 keeps the newest task first in getTasks.
    this.tasks.add(0, task);
    forEachListener((Consumer<TaskManagerListener>) c -> SwtUtils.asyncExec(() -> c.onCreated(task)));
    return task;
  }

  public void notifyUpdated(ProgressTask task) {
    forEachListener((Consumer<TaskManagerListener>) l -> {
      l.onUpdated(task);
    });
  }

  private void finish(ProgressTask task, boolean bubble) {
    // A missing task or one not marked cancellable ends the walk, including a bubble that reaches
    // the root.
    if (task == null || !task.isCancellable())
      return;
    // Children are finished without bubbling, so a child marked cancelsParent does not re-enter
    // the parent being cancelled.
    for (ProgressTask child : (List<ProgressTask>) task.getChildren())
      finish(child, false);
    runner.accept(task);
    // A task still PENDING after the runner has seen it is ended with a "Cancelled" error.
    if (task.getState() == TaskState.PENDING)
      task.finishWithError("", new Exception("Cancelled"));
    // If the parent asks to fail children on cancel, a task still running or pending is failed as
    // well.
    if (null != task.getParent() && task.getParent().failsChildrenOnCancel() && (task.getState() == TaskState.RUNNING || task.getState() == TaskState.PENDING))
      task.fail("", new Exception("Cancelled"));
    // The climb goes on one parent per call while each visited task has cancelsParent set.
    if (bubble && task.cancelsParent())
      finish(task.parent, true);
  }

  public void cancel(ProgressTask task) {
    finish(task, true);
  }

  /**
   * Keeps a task made elsewhere and tells the listeners as for a new one. A task already kept is
   * ignored, so a listener handing this manager's own tasks back does not loop.
   */
  public void add(ProgressTask task) {
    if (task == null || this.tasks.contains(task))
      return;
    this.tasks.add(0, task);
    forEachListener((Consumer<TaskManagerListener>) c -> SwtUtils.asyncExec(() -> c.onCreated(task)));
  }

  public void remove(ProgressTask task) {
    task.stop();
    tasks.remove(task);
    forEachListener((Consumer<TaskManagerListener>) l -> l.onRemoved(task));
  }

  public int countActive() {
    // A running parent whose direct child also runs is skipped, so nested work is counted once.
    return (int) ((List<ProgressTask>) getTasks()).stream()
      .filter(t -> t.getState() == TaskState.RUNNING)    // only count running tasks without running children
      .filter(t -> ((List<ProgressTask>) t.getChildren()).stream().filter(st -> st.getState() == TaskState.RUNNING).count() == 0)
      .count();
  }

  /** Whether any task is running. */
  public boolean isRunning() {
    return countActive() > 0;
  }

  /** Stops every running task (they stay listed until removed). */
  public void cancel() {
    // Iterates a snapshot, so the task list may change during cancellation.
    for (ProgressTask task : (List<ProgressTask>) getTasks()) {
      if (task.getState() == TaskState.RUNNING) {
        cancel(task);
      }
    }
  }

  public List getTasks() {
    // The snapshot is unmodifiable, and List.copyOf throws if any entry is null.
    return List.copyOf(tasks);
  }

  public void addListener(TaskManagerListener listener) {
    listeners.add(listener);
  }

  public void forEachListener(Consumer action) {
    for (TaskManagerListener l : (List<TaskManagerListener>) listeners) {
      // A listener that throws is logged, and the remaining listeners are still called.
      try {
        action.accept(l);
      } catch (Exception e) {
        Logger.error(e);
      }
    }
  }

  public void cancelAllFor(TaskOwner tag) {
    for (ProgressTask task : (List<ProgressTask>) getTasks()) {
      // Owners are matched by identity, and stop skips the child and parent walk that cancel does.
      if (task.getOwner() == tag)
        task.stop();
    }
  }

}
