package app.utils.connman;

/**
 * Runs once a progress panel's operation is complete.
 */
@FunctionalInterface
public interface CompletionListener extends Runnable {
}
