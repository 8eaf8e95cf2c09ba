/*
 * Two choices after unsaved changes: save first, or drop them.
 */
package app.task.ui;

/**
 * Ways to proceed past unsaved changes; neither option cancels.
 */
public enum ContinueAction {

   SaveAndContinue,

   DiscardAndContinue,
}
