/*
 * Pairs a progress task with its display text. The text is volatile, so a text replaced on one
 * thread is seen by readers on others.
 */
package t3.utils.tasks;

import org.eclipse.jface.viewers.StyledString;

public class TaskLabel {

  private final ProgressTask task;

  TaskLabel (ProgressTask task, StyledString text) {
    this.task = task;
    this.text = text;
  }

  public ProgressTask getTask() {
    return task;
  }

  public StyledString getText() {
    return text;
  }

  volatile StyledString text;
}
