/*
 * Runs tasks on a shared pool of daemon threads, showing each run as an operation in the main
 * window when there is one. launch starts a run unless the task is already running. The Scheduler
 * polls the TaskRegistry on its own daemon thread and finds tasks whose schedule fell due since
 * the previous poll. It launches them and saves each task once its run ends.
 */
package t3.task;

import java.time.Instant;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppWindow;
import app.task.Schedule;
import app.task.Task;
import app.task.TaskRegistry;
import t3.utils.tasks.ProgressTask;

/**
 * Runs saved tasks: at once with {@link #launch(Task, java.util.function.Consumer)}, or by their {@link Schedule} through the
 * {@link #scheduler}.
 */
public final class TaskLauncher {

	/** Runs the scheduled tasks of the {@link TaskRegistry} when they are due. */
	public static final Scheduler scheduler = new Scheduler();

	/**
	 * Daemon threads let the application exit while a task is still running; the cached pool gives
	 * each concurrent run its own thread.
	 */
	private static final ExecutorService RUNNER = Executors.newCachedThreadPool(r -> {
		Thread thread = new Thread(r, "TaskRunner");
		thread.setDaemon(true);
		return thread;
	});

	private TaskLauncher() {
	}

	/** The run's entry in the Operations pane of the main window, or null without a window. */
	private static ProgressTask operationOf(Task task) {
		AppWindow window = AppWindow.getInstance();
		return window == null || window.getProgressManager() == null ? null
				: window.getProgressManager().newBuilder().title("Task: " + task.getName()).build();
	}

	/** Runs the task, its operation telling how the run went. */
	private static boolean run(Task task, ProgressTask operation) {
		if (operation != null) {
			operation.start();
		}
		boolean ok = task.run();
		if (operation != null) {
			if (ok) {
				operation.complete();
			} else {
				operation.fail(task.getLastError(), null);
			}
		}
		return ok;
	}

	/**
	 * Runs the task on a background thread unless it is running already, then tells whenDone
	 * (on that thread) whether the run succeeded.
	 */
	public static void launch(Task task, java.util.function.Consumer<Boolean> whenDone) {
		// A null or already running task is skipped, and whenDone is never called for it.
		if (task != null && !task.isRunning()) {
			ProgressTask operation = operationOf(task);
			RUNNER.execute(() -> whenDone.accept(run(task, operation)));
		}
	}

	/**
	 * Checks the registry every {@value #CHECK_SECONDS} seconds and launches each task whose
	 * schedule has a run between the previous check and now.
	 */
	public static final class Scheduler {

		static final long CHECK_SECONDS = 15;

		private ScheduledExecutorService timer;

		private Instant lastCheck;

		Scheduler() {
		}

		public synchronized void start() {
			if (timer != null) {
				return;
			}
			// Starting the span at now means runs that fell due before start are not caught up;
			// calling start again while running does nothing.
			lastCheck = Instant.now();
			timer = Executors.newSingleThreadScheduledExecutor(r -> {
				Thread thread = new Thread(r, "TaskScheduler");
				thread.setDaemon(true);
				return thread;
			});
			// The first check comes one interval after start; each later check starts 15 seconds
			// after the previous one ends.
			timer.scheduleWithFixedDelay(this::check, CHECK_SECONDS, CHECK_SECONDS, TimeUnit.SECONDS);
		}

		public synchronized void stop() {
			if (timer != null) {
				timer.shutdownNow();
				timer = null;
			}
		}

		public synchronized boolean isRunning() {
			return timer != null;
		}

		/** Launches the tasks due between the last check and now. */
		void check() {
			Instant from;
			Instant now = Instant.now();
			// Swapping lastCheck under the lock makes each check cover the span from the previous
			// check to now, with no gap or overlap between checks.
			synchronized (this) {
				from = lastCheck;
				lastCheck = now;
			}
			for (Task task : TaskRegistry.getInstance().getTasks()) {
				if (isDue(task.getSchedule(), from, now)) {
					// A task is launched at most once per check, even if its schedule has several
					// runs in the span.
					Logger.info("Running scheduled task {}", task.getName());
					// The outcome (last run, error) is kept with the saved task, as after Run in the tasks tab.
					launch(task, ok -> {
						try {
							TaskRegistry.getInstance().save(task);
						} catch (java.io.IOException e) {
							Logger.warn(e, "Could not save the outcome of the task {}", task.getName());
						}
					});
				}
			}
		}

		static boolean isDue(Schedule schedule, Instant from, Instant now) {
			if (schedule == null) {
				return false;
			}
			try {
				Instant next = schedule.nextRunAfter(from);
				// A run exactly at now counts: with from 10:00:00, now 10:00:15 and the next run
				// at 10:00:15, the task is due.
				return next != null && !next.isAfter(now);
			} catch (RuntimeException e) {
				// A broken schedule is logged and treated as not due, so it does not stop the
				// other tasks of this check.
				Logger.warn(e, "Invalid schedule {}", schedule);
				return false;
			}
		}
	}
}
