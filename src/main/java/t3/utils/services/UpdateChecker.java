/*
 * Keeps one daemon timer thread per JVM, created by start and dropped by stop, that calls runCheck
 * 30 seconds after start and then 6 hours after each check ends. runCheck reads the task and the
 * preference anew on every tick, so a new task or a changed preference takes effect at the next
 * tick without a restart.
 */
package t3.utils.services;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.pmw.tinylog.Logger;

import t3.utils.store.AppPreferences;

/**
 * Runs the automatic update check: a background timer that calls the task set with
 * {@link #setTask(Runnable)} shortly after start-up and then every few hours. The check only runs
 * while the "check for updates" preference is on, so nothing goes over the network when the user
 * has turned it off.
 */
public enum UpdateChecker {

	INSTANCE;

	/** Delay of the first check after start-up. */
	static final long INITIAL_DELAY_SECONDS = 30;

	/** Time between two checks. */
	static final long INTERVAL_SECONDS = TimeUnit.HOURS.toSeconds(6);

	/**
	 * volatile because setTask is not synchronized and the timer thread reads this field.
	 */
	private volatile Runnable task;

	private ScheduledExecutorService timer;

	private ScheduledFuture<?> scheduled;

	/** Starts the timer; the task may be set before or after. */
	public synchronized void start() {
		if (timer != null) {
			return;
		}
		timer = Executors.newSingleThreadScheduledExecutor(r -> {
			Thread thread = new Thread(r, "UpdateChecker");
			thread.setDaemon(true);
			return thread;
		});
		// A fixed delay measures the 6 hours from the end of a check, so a slow check never
		// overlaps the next one.
		scheduled = timer.scheduleWithFixedDelay(this::runCheck, INITIAL_DELAY_SECONDS, INTERVAL_SECONDS, TimeUnit.SECONDS);
	}

	/** Sets what a check does. */
	public void setTask(Runnable task) {
		this.task = task;
	}

	/** Stops the timer; a check already running finishes. */
	public synchronized void stop() {
		if (scheduled != null) {
			scheduled.cancel(false);
			scheduled = null;
		}
		if (timer != null) {
			timer.shutdown();
			// Clearing timer lets a later start create a fresh executor. shutdown does not wait
			// for a running check.
			timer = null;
		}
	}

	public synchronized boolean isRunning() {
		return timer != null;
	}

	/** Runs one check now if checks are enabled and a task is set. */
	void runCheck() {
		Runnable current = task;
		if (current == null || !AppPreferences.getInstance().isCheckForUpdates()) {
			return;
		}
		try {
			current.run();
		} catch (RuntimeException e) {
			Logger.warn(e, "Update check failed");
		}
	}
}
