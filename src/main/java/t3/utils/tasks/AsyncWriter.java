/*
 * Runs submitted jobs on a shared daemon thread pool, with at most one job waiting per writer. A
 * newer submission cancels the future of the job still waiting, so only the latest one runs.
 */
package t3.utils.tasks;

import com.mongodb.internal.thread.DaemonThreadFactory;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.math3.exception.NullArgumentException;

public class AsyncWriter {

  private static final ExecutorService EXECUTOR = Executors
    .newCachedThreadPool(new DaemonThreadFactory("3T." + AsyncWriter.class.getSimpleName()));

  private final Object lock = new Object();
  private final AtomicReference pending = new AtomicReference<>();

  private void drainQueue() {
    synchronized (lock) {
      // getAndSet under the lock takes the newest job and empties the slot, so each job runs at
      // most once. Holding the lock while a job runs keeps one writer's jobs from overlapping.
      Job next = (Job) pending.getAndSet(null);
      if (next == null) {
        return;
      }

      try {
        next.task.run();
        next.future.complete(null);
      } catch (Exception e) {
        next.future.completeExceptionally(e);
      }
    }
    // Running again after the lock is released picks up any job submitted while this one ran. The
    // recursion ends as soon as the slot is found empty.
    drainQueue();
  }

  public Future submit(Runnable task) {
    if (task == null) {
      throw new NullArgumentException();
    }
    Job job = new Job(task);

    synchronized (lock) {
      Job old = (Job) pending.getAndSet(job);
      if (old != null) {
        // The replaced job is out of the slot, so no drain will ever run it. Extra drains
        // scheduled for it just find the slot empty and return.
        old.future.cancel(false);
      }
      EXECUTOR.submit(this::drainQueue);
    }

    return job.future;
  }

}
