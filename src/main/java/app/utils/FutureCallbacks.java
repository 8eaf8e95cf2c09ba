package app.utils;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.MoreExecutors;
import com.google.common.util.concurrent.SettableFuture;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.function.Consumer;

/**
 * Helpers for adding success and failure callbacks to Futures. Specifically to support
 * ListenableFutures and its big brother, SettableFuture.
 */

public class FutureCallbacks {
  /**
   * Add success and failure Callbacks given by consumer functions.
   * 
   * @param executor MoreExecutors.directExecutor() or a thread-pool, for instance
   * @param future Future to observe
   * @param successConsumer func triggered by future's success, with future's result as parameter
   * @param failureConsumer func triggered by future's failure, with future's fail cause as
   *        parameter
   */
  public static void addCallback(Executor executor, ListenableFuture future,
      Consumer successConsumer, Consumer failureConsumer) {
    // Success receives the future's value, and failure receives the Throwable that caused it.
    Futures.addCallback(future, new ConsumerCallback(successConsumer, failureConsumer),
        executor);
  }

  /**
   * Add just a success callback given by consumer functions.
   * 
   * @see FutureCallbacks#addCallback(Executor, ListenableFuture, Consumer, Consumer)
   */
  public static void addCallback(Executor executor, ListenableFuture future,
      Consumer successConsumer) {
    // Failures are silently ignored by the empty consumer.
    addCallback(executor, future, successConsumer, throwable -> {
    });
  }

  /**
   * addCallback, with direct execution of callback. Only do if you are sure the callback will
   * finish quickly without blocking 
   */
  public static void addCallback(ListenableFuture future, Consumer successConsumer,
      Consumer failureConsumer) {
    // Direct execution runs the callback on whichever thread completes the future, or right away
    // on the caller's thread if the future is already done.
    addCallback(MoreExecutors.directExecutor(), future, successConsumer, failureConsumer);
  }

  /**
   * addCallback, with direct execution of callback and just success function. Only do if you are
   * sure the callback will finish quickly without blocking. 
   */
  public static void addCallback(ListenableFuture future, Consumer successConsumer) {
    addCallback(future, successConsumer, throwable -> {
    });
  }

  /**
   * Create and run background task keeping track of future execution status
   */
  public static ListenableFuture runNamedAsync(Callable task, String threadName) {
    SettableFuture srfu = SettableFuture.create();

    // One new thread for each call, with no pooling. The returned future finishes when the task
    // returns or throws.
    new NamedThread(() -> {
      try {
        srfu.set(task.call());
      } catch (Throwable e) {
        // Catching Throwable passes errors into the future as well, so callers never wait forever.
        srfu.setException(e);
      }
    }, threadName).start();

    return srfu;
  }
}
