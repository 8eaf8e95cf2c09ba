/*
 * Runnable that, once started on the UI thread, shows the time since start on an ElapsedLabel and
 * queues itself again with Display.timerExec every second. stop marks it stopped and writes the
 * final time. After that, the next queued run returns without queuing again, and this ends the
 * loop.
 */
package t3.utils.timing;

import java.time.Duration;
import java.time.LocalDateTime;

import org.eclipse.swt.widgets.Display;

/**
 * Updates an {@link ElapsedLabel} every second while a query runs.
 */
public final class ElapsedTimer implements Runnable {

	private static final int INTERVAL_MS = 1000;

	private final ElapsedLabel label;
	private final LocalDateTime start;
	/**
	 * Volatile, so a stop takes effect at the next run, which then ends the self-rescheduling
	 * loop.
	 */
	private volatile boolean stopped;

	private ElapsedTimer(ElapsedLabel label, LocalDateTime start) {
		this.label = label;
		this.start = start;
	}

	/** Starts updating the label with the time since {@code start}; call on the UI thread. */
	public static ElapsedTimer start(ElapsedLabel label, LocalDateTime start) {
		ElapsedTimer timer = new ElapsedTimer(label, start);
		// Display.getCurrent() is null off the UI thread, so a call from another thread fails with
		// a NullPointerException.
		Display.getCurrent().timerExec(INTERVAL_MS, timer);
		return timer;
	}

	/** Stops the timer and shows the time it ran as finished; null or a stopped timer is ignored. */
	public static void stop(ElapsedTimer timer) {
		if (timer != null && !timer.stopped) {
			timer.stopped = true;
			// The final time is measured now, not at the last tick, so it can differ from the
			// value last shown by up to a second.
			timer.label.setElapsed(Duration.between(timer.start, LocalDateTime.now()), true);
		}
	}

	@Override
	public void run() {
		if (stopped || label.isDisposed()) {
			return;
		}
		label.setElapsed(Duration.between(start, LocalDateTime.now()), false);
		// Each run queues only the next one, so a stopped flag or a disposed label stops the loop
		// at the next tick.
		Display.getCurrent().timerExec(INTERVAL_MS, this);
	}
}
