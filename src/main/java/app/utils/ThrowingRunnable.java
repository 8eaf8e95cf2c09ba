/*
 * Wraps a task that may throw checked exceptions as a Runnable that rethrows any Exception inside
 * a RuntimeException.
 */
package app.utils;

@FunctionalInterface
public interface ThrowingRunnable {

    void run() throws Exception;

    static Runnable toRunnable(ThrowingRunnable task) {
        return () -> {
            try {
                task.run();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        };
    }

}
