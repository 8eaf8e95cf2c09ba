/*
 * Marks a Runnable as an action to run when progress is canceled.
 */
package app.utils.connman;

@FunctionalInterface
public interface CancelCallback extends Runnable {}
