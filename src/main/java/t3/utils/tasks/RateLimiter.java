/*
 * Limits how many actions run at once. submit gives each action a handle until limit handles are
 * active, then queues further actions. release frees a handle and gives the oldest queued action a
 * fresh one. Bookkeeping happens under a lock, but dispatch runs outside it, so an inline
 * dispatcher does not hold other callers. The factories choose whether actions run inline, on the
 * SWT display thread or on an executor.
 */
package t3.utils.tasks;

import com.google.common.base.Preconditions;

import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import org.eclipse.swt.widgets.Display;
import org.pmw.tinylog.Logger;

public class RateLimiter {

  private final Object lock = new Object();
  private final int limit;
  private Set activeHandles = new HashSet<>();
  private Queue pending = new ArrayDeque<>();

  public RateLimiter(int limit) {
    if (limit <= 0)
      throw new IllegalArgumentException("Out of range.");
    this.limit = limit;
  }

  public static RateLimiter ofDispatcher(int limit, BiConsumer dispatcher) {
    return new CallbackRateLimiter(limit, dispatcher);
  }

  public static RateLimiter ofDisplay(int limit, Display display) {
    Preconditions.checkNotNull(display);
    return ofDispatcher(limit, (BiConsumer<LegacyHandle, Consumer>) (handle, action) -> {
      // Once the display is disposed, the action is dropped without running.
      if (display.isDisposed())
        return;
      display.asyncExec(() -> {
        action.accept(handle);
      });
    });
  }

  public static RateLimiter ofExecutor(int limit, ExecutorService executor) {
    Preconditions.checkNotNull(executor);
    return ofDispatcher(limit, (BiConsumer<LegacyHandle, Consumer>) (handle, action) -> {
      executor.submit(() -> {
        action.accept(handle);
      });
    });
  }

  protected void dispatch(LegacyHandle handle, Consumer action) {
    action.accept(handle);
  }

  public void submit(Consumer action) {
    Preconditions.checkNotNull(action);
    LegacyHandle acquired;
    synchronized (lock) {
      // With limit 2, a third submit while two handles are active goes to the queue and returns
      // without running.
      if (activeHandles.size() >= limit) {
        pending.add(action);
        Logger.debug("Rate limit reached.");
        return;
      }
      acquired = acquireHandle();
    }
    dispatch(acquired, action);
  }

  static AtomicLong idCounter = new AtomicLong(0);

  private LegacyHandle acquireHandle() {
    LegacyHandle handle = new RateHandle(this);
    handle.start();
    activeHandles.add(handle);
    return handle;
  }

  public void release(LegacyHandle handle) {
    Preconditions.checkNotNull(handle);

    LegacyHandle newHandle = null;
    Consumer pendingAction = null;
    synchronized (lock) {
      // A second release of the same handle throws here, and RateHandle.release catches and logs
      // it.
      if (!activeHandles.contains(handle)) {
        throw new IllegalStateException("Handle is not valid (anymore).");
      }
      activeHandles.remove(handle);

      if (!pending.isEmpty()) {
        pendingAction = (Consumer) pending.poll();
        // The freed slot goes straight to the oldest queued action, so the active count stays at
        // limit while work is waiting.
        newHandle = acquireHandle();
      }
    }

    if (pendingAction != null) {
      dispatch(newHandle, pendingAction);
    }
  }
}
