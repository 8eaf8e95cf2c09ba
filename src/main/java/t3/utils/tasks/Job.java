/*
 * Pairs a runnable with the future that reports its completion, failure or cancellation.
 */
package t3.utils.tasks;

import java.util.concurrent.CompletableFuture;

class Job {
    public final Runnable task;
    public final CompletableFuture future = new CompletableFuture<>();

    Job (Runnable task) {
        this.task = task;
    }
}
