/*
 * Runs two tasks through one TaskManager on a cached thread pool. The first sets its progress to
 * full and must end DONE, with onSuccess receiving 'Done'. The second sleeps until requestCancel,
 * which must mark it ERROR with the message 'Cancelled', pass that error to onError, interrupt the
 * worker thread and leave no task active. The pool is shut down in finally, so a hung task cannot
 * keep its threads alive.
 */
package t3.utils.tasks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.junit.jupiter.api.Test;

/** Background tasks run through the TaskManager: submitted work completes, and Cancel fails the task and reports the error. */
class ProgressTaskTest {

	@Test
	void submittedTaskCompletesAndCancelledTaskFailsWithCancelled() throws Exception {
		TaskManager manager = new TaskManager((Consumer<ProgressTask>) ProgressTask::stop);
		ExecutorService executor = Executors.newCachedThreadPool();
		try {
			CompletableFuture<String> succeeded = new CompletableFuture<>();
			ProgressTask copy = manager.newBuilder().title("Copy").totalWork(10).onSuccess(succeeded::complete).build();
			// setProgress(10, 10) against a totalWork of 10 gives progress 1.0; get waits up to 10
			// seconds for the work to finish.
			copy.submit(executor, task -> task.setProgress(10, 10)).get(10, TimeUnit.SECONDS);
			assertEquals(TaskState.DONE, copy.getState());
			assertEquals("Done", succeeded.get(10, TimeUnit.SECONDS));
			assertEquals(1.0, copy.getProgress());

			CompletableFuture<Throwable> failed = new CompletableFuture<>();
			// The latch makes sure the task is inside its sleep before cancel is requested, so the
			// cancel meets running work and not a task still waiting for a thread.
			CountDownLatch running = new CountDownLatch(1);
			CompletableFuture<Boolean> interrupted = new CompletableFuture<>();
			ProgressTask export = manager.newBuilder().title("Export").onError(failed::complete).build();
			export.submit(executor, task -> {
				running.countDown();
				try {
					Thread.sleep(30_000);
					interrupted.complete(false);
				} catch (InterruptedException e) {
					interrupted.complete(true);
				}
			});
			assertTrue(running.await(10, TimeUnit.SECONDS));
			export.requestCancel();
			// State and message are checked right after requestCancel, with no wait, so the cancel
			// must set them before it returns.
			assertEquals(TaskState.ERROR, export.getState());
			assertEquals("Cancelled", export.getMessage());
			assertEquals("Cancelled", failed.get(10, TimeUnit.SECONDS).getMessage());
			// True only if the 30-second sleep was interrupted, which shows the cancel reached the
			// worker thread.
			assertTrue(interrupted.get(10, TimeUnit.SECONDS));
			assertEquals(0, manager.countActive());
		} finally {
			executor.shutdownNow();
		}
	}
}
