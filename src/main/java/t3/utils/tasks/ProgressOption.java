/*
 * Named options for showing task progress; no behaviour is attached here.
 */
package t3.utils.tasks;

public enum ProgressOption {
  PROGRESS_IN_TITLE,
  ADD_PROGRESS_AT_END,
  PROGRESS_AS_NUM_OF_FINISHED_CHILDREN,
  SHOW_PROGRESS_PERCENTAGE_ONLY,
  INDETERMINATE_PROGRESS,
  NO_DONE_MESSAGE_IN_DESCRIPTION,
  NO_PROGRESS_MESSAGE_IN_DESCRIPTION
}
