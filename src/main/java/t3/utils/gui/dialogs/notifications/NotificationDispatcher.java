/*
 * Singleton between NotificationManager and the code that shows notifications: dispatch runs the
 * registered executor at once on the caller's thread or, while queueing is on, stores the request
 * in a bounded FIFO. Turning queueing off, or calling flushLater, drains the queue and posts each
 * stored request through the async runner. The queue and the flag change only under one lock.
 */
package t3.utils.gui.dialogs.notifications;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppWindow;
import t3.utils.swt.SwtUtils;

/**
 * Dispatches notification requests. When in "queueing" mode, notifications are
 * stored and executed later (when queueing mode is turned off).
 */
public class NotificationDispatcher {
  public static final NotificationDispatcher INSTANCE = new NotificationDispatcher();

  private volatile boolean queueing = false;
  private final Object lock = new Object();

  private static final int MAX_QUEUED = 100;

  /**
   * Holds at most MAX_QUEUED requests; when it is full, enqueue drops the oldest, so the 101st
   * request evicts the first.
   */
  private final Deque pendingQueue = new ArrayDeque();

  // The actual task that is run to display the notification.
  private Consumer requestExecutor;

  // The async runner to use when flushing the queue.
  private Consumer asyncRunner = (Consumer<Runnable>) r -> SwtUtils.runOnUiThread(r);

  private NotificationDispatcher() {
  }

  public void setRequestExecutor(Consumer executor) {
    this.requestExecutor = executor;
  }

  void setAsyncRunner(Consumer runner) {
    this.asyncRunner = runner;
  }

  public void dispatch(NotificationRequest request) {
    // Checking the flag and enqueueing are one locked step, so a flush started by
    // setQueueing(false) sees every request queued before it; execution happens outside the lock.
    synchronized (lock) {
      if (queueing) {
        enqueue(request);
        return;
      }
    }

    execute(request);
  }

  private void execute(NotificationRequest request) {
    if (requestExecutor != null) {
      try {
        // Any Throwable from the executor is logged and swallowed, so one failing notification
        // does not stop a flush loop or the caller.
        requestExecutor.accept(request);
      } catch (Throwable t) {
        Logger.error(t, "Error executing notification request");
      }
    } else {
      Logger.warn("No request executor set in NotificationDispatcher");
    }
  }

  private void enqueue(NotificationRequest request) {
    // Called from dispatch while the lock is already held; Java monitors are reentrant, so locking
    // again here is allowed.
    synchronized (lock) {
      if (pendingQueue.size() >= MAX_QUEUED) {
        pendingQueue.pollFirst();
        Logger.debug("Dropped oldest queued notification to respect queue limit");
      }

      pendingQueue.addLast(request);

      Logger.debug("Queued notification: " +
          (request.getType() == NotificationType.STACKABLE
              ? request.getStackableData().getTitle()
              : request.getMessage()));
    }
  }

  public void setQueueing(boolean value) {
    boolean shouldFlush = false;

    synchronized (lock) {
      // Setting the current value again does nothing; only the change from on to off triggers a
      // flush.
      if (this.queueing == value) {
        return;
      }

      this.queueing = value;

      if (!this.queueing) {
        shouldFlush = true;
      }
    }

    if (shouldFlush) {
      flushPending();
    }
  }

  private void flushPending() {
    List pendingCopy;

    synchronized (lock) {
      if (pendingQueue.isEmpty()) {
        Logger.debug("No queued notifications to flush");
        return;
      }

      // Copying and clearing under the lock lets new requests queue while the copies are posted
      // outside it.
      pendingCopy = new ArrayList(pendingQueue);
      pendingQueue.clear();
    }

    Logger.debug("Flushing queued notifications: " + pendingCopy.size());

    for (Object obj : pendingCopy) {
      final NotificationRequest req = (NotificationRequest) obj;

      asyncRunner.accept((Runnable) () -> execute(req));
    }
  }

  /**
   * Drains the queue on the display timer after delayMs without touching the queueing flag, so
   * later requests still queue; returns early if the display is missing or disposed.
   */
  public void flushLater(int delayMs) {
    Display d = SwtUtils.getDisplay();

    if (d == null || d.isDisposed()) {
      return;
    }

    d.timerExec(delayMs, this::flushPending);
  }

  /**
   * Prefers the display's live active shell, then the requested shell, then the main application
   * shell; any error while finding the active shell falls through to the fallbacks.
   */
  public Shell resolveParentShell(Shell requested) {
    try {
      Display d = SwtUtils.getDisplay();

      if (d != null) {
        Shell active = d.getActiveShell();

        if (active != null && !active.isDisposed()) {
          return active;
        }
      }
    } catch (Throwable t) {
      // ignore
    }

    return requested != null ? requested : AppWindow.getShell();
  }

  int getPendingCount() {
    synchronized (lock) {
      return pendingQueue.size();
    }
  }
}
