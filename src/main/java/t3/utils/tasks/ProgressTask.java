/*
 * Tracks one background operation and its child steps for display. Its state moves from PENDING or
 * WAITING to RUNNING and ends exactly once in DONE or ERROR, and the text, progress and icon are
 * all derived from that state. Work reports through start, setProgress, log, complete and fail, or
 * is wrapped by submit, and every change calls the manager's notifyUpdated so that listeners can
 * redraw. Every ending goes through the synchronized finish, which lets only the first complete or
 * fail take effect and stops the per-second timer; after that, afterFinish runs the done callback
 * and tells the parent. Fields are volatile or copy-on-write because work threads, the timer
 * thread and the display all read them.
 */
package t3.utils.tasks;

import java.nio.file.Path;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.function.Consumer;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Image;
import org.pmw.tinylog.Logger;

import app.utils.ThrowingRunnable;
import app.utils.docsview.TaskOwner;
import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;

/**
 * One background operation as the Operations pane shows it: title, description lines, progress,
 * state, status log and child steps. The code doing the work reports to it ({@link #start()},
 * {@link #setProgress(int, int)}, {@link #log(String)}, {@link #complete()},
 * {@link #fail(String, Throwable)}) and checks {@link #isCancelled()}; {@link #submit} runs such
 * work on an executor. Each change is reported to the {@link TaskManager}'s listeners. Created
 * through {@link TaskManager#newBuilder()}.
 */
public class ProgressTask {

	/**
	 * Both the first delay and the period of the refresh timer, in milliseconds.
	 */
	private static final long TIMER_PERIOD_MS = 1000;

	private final TaskManager manager;
	/**
	 * Null for a top-level task and never changed; the constructor adds this task to the parent's
	 * children.
	 */
	final ProgressTask parent;
	/**
	 * Copy-on-write because children are added from their constructors while the parent's
	 * childFinished may be counting them.
	 */
	private final List<ProgressTask> children = new CopyOnWriteArrayList<>();
	private final String title;
	private final List<StyledString> descriptions = new CopyOnWriteArrayList<>();
	private final TaskOwner owner;
	/**
	 * Always a private EnumSet copy and never the caller's set; getOptions hands out a read-only
	 * view.
	 */
	private final Set<ProgressOption> options;
	private final boolean cancellable;
	private final boolean cancelsParent;
	private final boolean failsChildrenOnCancel;
	private final Consumer<ProgressTask> doneCallback;
	private final Duration timeout;
	private final List<String> statusLog = new CopyOnWriteArrayList<>();
	private final List<Object> attachments = new CopyOnWriteArrayList<>();

	/**
	 * Changed only under the object's lock in start, setWaiting and finish; volatile so that
	 * readers outside the lock see the latest value.
	 */
	private volatile TaskState state = TaskState.PENDING;
	/**
	 * Set by stop; submit and fail read it to tell a cancel apart from an ordinary error.
	 */
	private volatile boolean cancelled;
	private volatile int totalWork;
	private volatile int worked;
	/**
	 * Null means getLabel falls back to the title.
	 */
	private volatile StyledString label;
	private volatile String message = "";
	private volatile Throwable error;
	private volatile Path outputFile;
	private volatile ThrowingRunnable action;
	private volatile boolean textAppending;
	private volatile Instant startedAt;
	/**
	 * Null until finish runs, so until then getElapsed measures up to now.
	 */
	private volatile Instant finishedAt;
	/**
	 * Set by submit; stop cancels it, and a task that has one is failed by stop right away.
	 */
	private volatile Future<?> future;
	/**
	 * Accessed only under the object's lock; non-null only between start and finish.
	 */
	private Timer timer;

	/**
	 * Package-private, because tasks come from the manager through a TaskBuilder. A null title
	 * becomes "", null or empty options become an empty set, and a negative total work becomes 0.
	 */
	ProgressTask(TaskManager manager, ProgressTask parent, String title, List<StyledString> description, TaskOwner owner,
			Set<ProgressOption> options, int totalWork, boolean cancellable, boolean cancelsParent,
			boolean failsChildrenOnCancel, Consumer<ProgressTask> doneCallback, Duration timeout) {
		this.manager = manager;
		this.parent = parent;
		this.title = title == null ? "" : title;
		if (description != null) {
			this.descriptions.addAll(description);
		}
		this.owner = owner;
		// EnumSet.copyOf throws on an empty collection that isn't itself an EnumSet, so the empty
		// case is handled separately.
		this.options = options == null || options.isEmpty() ? EnumSet.noneOf(ProgressOption.class) : EnumSet.copyOf(options);
		this.totalWork = Math.max(0, totalWork);
		this.cancellable = cancellable;
		this.cancelsParent = cancelsParent;
		this.failsChildrenOnCancel = failsChildrenOnCancel;
		this.doneCallback = doneCallback;
		this.timeout = timeout;
		if (parent != null) {
			// A child is listed by its parent from the moment it exists, before it has started.
			parent.children.add(this);
		}
	}

	// ------------------------------------------------------------------ running

	/**
	 * Runs {@code work} on the executor: the task starts, and completes when the work returns
	 * (unless the work finished it itself). An exception fails the task; so does a cancel.
	 */
	public Future<?> submit(ExecutorService executor, Consumer<ProgressTask> work) {
		Future<?> submitted = executor.submit(() -> {
			// Checked before start, so a task stopped while still queued fails without ever
			// showing as running.
			if (cancelled) {
				fail("Cancelled", new InterruptedException("Cancelled"));
				return;
			}
			start();
			try {
				work.accept(this);
				// A cancel during the work fails the task even when the work returns normally.
				if (cancelled) {
					fail("Cancelled", new InterruptedException("Cancelled"));
				} else if (!isFinished()) {
					// Skipped when the work has already ended the task itself, for example by
					// calling fail.
					complete();
				}
			} catch (Throwable e) {
				// Catches Throwable so that errors end the task as well; after a stop, the
				// resulting interruption is reported as "Cancelled" and not with its own message.
				fail(cancelled ? "Cancelled" : e.getMessage(), e);
			}
		});
		// stop reads this field to interrupt the work.
		future = submitted;
		return submitted;
	}

	/**
	 * Marks the task running and starts the timer that refreshes it each second (its elapsed
	 * time, and its timeout when it has one). Does nothing once the task has started.
	 */
	public void start() {
		synchronized (this) {
			// Only PENDING and WAITING tasks can start; a second call, or one after the end,
			// returns without logging or notifying.
			if (state != TaskState.PENDING && state != TaskState.WAITING) {
				return;
			}
			state = TaskState.RUNNING;
			startedAt = Instant.now();
			// A daemon timer, so a running task never keeps the JVM from exiting.
			timer = new Timer("task-" + title, true);
			timer.schedule(new AppWindow(this, timer), TIMER_PERIOD_MS, TIMER_PERIOD_MS);
		}
		// Logging and notifying happen outside the lock, so listeners never run while it is held.
		log("Started");
		notifyUpdated();
	}

	/** Marks a task that waits for something else (a slot, another task). */
	public void setWaiting() {
		synchronized (this) {
			// Only a PENDING task can start waiting; a running or finished task is left unchanged.
			if (state != TaskState.PENDING) {
				return;
			}
			state = TaskState.WAITING;
		}
		notifyUpdated();
	}

	/** Sets the work done so far and the total, e.g. 40 of 100 documents. */
	public void setProgress(int worked, int totalWork) {
		this.totalWork = Math.max(0, totalWork);
		// A positive total caps worked at that total, while a total of 0 (unknown) keeps worked as
		// given; for example, setProgress(150, 100) stores 100 of 100 and setProgress(-5, 0)
		// stores 0 of 0.
		this.worked = Math.max(0, totalWork > 0 ? Math.min(worked, totalWork) : worked);
		notifyUpdated();
	}

	/** Adds to the work done. */
	public void worked(int amount) {
		// Keeps the current total, so with 8 of 10 done, worked(5) leaves 10 of 10.
		setProgress(worked + amount, totalWork);
	}

	/** Called by the task's timer: fails the task when its time is up, else refreshes it. */
	public void updateProgress() {
		if (isFinished()) {
			return;
		}
		// Measured from start and not from creation, so time spent pending or waiting doesn't
		// count; a 30 s timeout fails on the first timer tick after 30 s of running.
		if (timeout != null && startedAt != null && Duration.between(startedAt, Instant.now()).compareTo(timeout) > 0) {
			fail("Timed out after " + timeout.toSeconds() + " s", new java.util.concurrent.TimeoutException());
			return;
		}
		notifyUpdated();
	}

	/** Completes the task successfully. */
	public void complete() {
		complete("Done");
	}

	/** Completes the task successfully with a closing message. Ignored once finished. */
	public void complete(String message) {
		// A complete or fail that comes after the first ending returns here and changes nothing.
		if (!finish(TaskState.DONE, message, null)) {
			return;
		}
		// A task with a known total shows as full on success; an unknown total stays at 0.
		if (totalWork > 0) {
			worked = totalWork;
		}
		log(message);
		afterFinish();
	}

	/** Ends the task as failed. Ignored once finished. */
	public void fail(String message, Throwable error) {
		// Uses the given text first, then the error's own message, then "Failed".
		String text = message == null || message.isEmpty() ? (error == null ? "Failed" : String.valueOf(error.getMessage())) : message;
		if (!finish(TaskState.ERROR, text, error)) {
			return;
		}
		log("Failed: " + text);
		// Cancels are expected, so their error isn't logged as a warning.
		if (error != null && !cancelled) {
			Logger.warn(error, "Task failed: " + title);
		}
		afterFinish();
	}

	/** Same as {@link #fail(String, Throwable)}; used for tasks ended before they ran. */
	public void finishWithError(String message, Throwable error) {
		fail(message, error);
	}

	/**
	 * Asks the task to stop: it is marked cancelled, its running work is interrupted and attached
	 * futures are cancelled. A task not yet started, or run through {@link #submit}, ends as
	 * failed ("Cancelled") at once; work reporting by hand must check {@link #isCancelled()} and
	 * end the task. Harmless on a finished task.
	 */
	public void stop() {
		if (isFinished()) {
			return;
		}
		// Set before anything else so that work polling isCancelled, and submit's wrapper, see the
		// cancel.
		cancelled = true;
		Future<?> f = future;
		if (f != null) {
			// cancel(true) interrupts the work thread if the work is already running.
			f.cancel(true);
		}
		for (Object attachment : attachments) {
			if (attachment instanceof Future) {
				((Future<?>) attachment).cancel(true);
			}
		}
		// A task started by hand has no future and is left to notice the flag; a submitted task is
		// failed here, and submit's own later fail is ignored.
		if (state == TaskState.PENDING || state == TaskState.WAITING || f != null) {
			fail("Cancelled", new InterruptedException("Cancelled"));
		}
	}

	/** Same as {@link #stop()}. */
	public void cancel() {
		stop();
	}

	/**
	 * Cancels the task the way the Operations pane's Cancel does: through its
	 * {@link TaskManager#cancel(ProgressTask)} (children first, then a parent that should go too),
	 * or with {@link #stop()} when it has no manager. The manager's runner should be
	 * {@code ProgressTask::stop}.
	 */
	public void requestCancel() {
		if (manager != null) {
			manager.cancel(this);
		} else {
			stop();
		}
	}

	/** Keeps an object that does the task's work; an attached Future is cancelled by stop. */
	public void attach(Object handler) {
		if (handler != null) {
			attachments.add(handler);
		}
	}

	public List<Object> getAttachments() {
		return Collections.unmodifiableList(attachments);
	}

	/**
	 * Synchronized so that exactly one caller moves the task to DONE or ERROR; callers log and run
	 * callbacks only when it returns true.
	 */
	private synchronized boolean finish(TaskState end, String message, Throwable error) {
		if (isFinished()) {
			return false;
		}
		this.state = end;
		this.message = message == null ? "" : message;
		this.error = error;
		this.finishedAt = Instant.now();
		// A task that ends before it starts gets startedAt equal to finishedAt, so its elapsed
		// time is zero.
		if (startedAt == null) {
			startedAt = finishedAt;
		}
		if (timer != null) {
			// Stopped under the same lock that start uses to create the timer.
			timer.cancel();
			timer = null;
		}
		return true;
	}

	private void afterFinish() {
		// Listeners see the final state first, then the done callback runs, then the parent
		// recounts; a failing callback is logged and the parent is still told.
		notifyUpdated();
		if (doneCallback != null) {
			try {
				doneCallback.accept(this);
			} catch (RuntimeException e) {
				Logger.error(e);
			}
		}
		if (parent != null) {
			parent.childFinished();
		}
	}

	/** With {@link ProgressOption#PROGRESS_AS_NUM_OF_FINISHED_CHILDREN}, counts finished steps. */
	private void childFinished() {
		if (!options.contains(ProgressOption.PROGRESS_AS_NUM_OF_FINISHED_CHILDREN)) {
			notifyUpdated();
			return;
		}
		// With three children of which two are finished, progress is 2 / 3; when the third ends,
		// the parent ends too, failing with the first child error found if any child failed.
		int done = (int) children.stream().filter(ProgressTask::isFinished).count();
		setProgress(done, children.size());
		// Leaves alone a parent that has already ended, for example through a cancel.
		if (done == children.size() && !isFinished()) {
			boolean anyFailed = children.stream().anyMatch(c -> c.getState() == TaskState.ERROR);
			if (anyFailed) {
				fail("A step failed", children.stream().map(ProgressTask::getError).filter(e -> e != null).findFirst().orElse(null));
			} else {
				complete();
			}
		}
	}

	private void notifyUpdated() {
		if (manager != null) {
			manager.notifyUpdated(this);
		}
	}

	// ------------------------------------------------------------------ text

	/** Adds a line to the status log (shown by "Show status log"). */
	public void log(String line) {
		if (line == null) {
			return;
		}
		// Each entry starts with the ISO-8601 form that Instant.toString gives.
		statusLog.add(Instant.now() + ": " + line);
		if (textAppending) {
			descriptions.add(new StyledString(line));
			notifyUpdated();
		}
	}

	/** From now on, logged lines are also added to the task's description. */
	public void enableTextAppending() {
		textAppending = true;
	}

	/** The status log, one timestamped line per entry. */
	public List<String> getStatusLog() {
		// Copies first, so the caller gets a fixed snapshot and not a view that keeps growing.
		return Collections.unmodifiableList(new ArrayList<>(statusLog));
	}

	/** The status log as one text. */
	public String getStatusLogText() {
		return String.join("\n", statusLog);
	}

	public String getTitle() {
		return title;
	}

	/** The title, followed by the progress when {@link ProgressOption#PROGRESS_IN_TITLE} is set. */
	public StyledString getStyledTitle() {
		StyledString text = new StyledString(title);
		if (options.contains(ProgressOption.PROGRESS_IN_TITLE)) {
			// Appended with no separating space, unlike in getLabel.
			text.append(getProgressText(), StyledString.COUNTER_STYLER);
		}
		return text;
	}

	/**
	 * The description lines, with a status line ("Running...", "Done in 3 s", "Failed: ...")
	 * unless the options leave it out.
	 */
	public List<StyledString> getDescriptions() {
		// Works on a copy, so the status line is added to the result only and never stored.
		List<StyledString> lines = new ArrayList<>(descriptions);
		TaskState s = state;
		if (s == TaskState.DONE) {
			if (!options.contains(ProgressOption.NO_DONE_MESSAGE_IN_DESCRIPTION)) {
				// For example, a task with the message "Done" that ends after 75 s adds "Done in 1
				// min 15 s".
				lines.add(new StyledString(message + " in " + formatDuration(getElapsed())));
			}
		} else if (s == TaskState.ERROR) {
			// The failure message is always added; no option hides it.
			lines.add(new StyledString(message));
		} else if (!options.contains(ProgressOption.NO_PROGRESS_MESSAGE_IN_DESCRIPTION)) {
			// PENDING and WAITING both show "Waiting".
			lines.add(new StyledString(s == TaskState.RUNNING ? "Running for " + formatDuration(getElapsed()) : "Waiting"));
		}
		return lines;
	}

	/** The description lines as labels tied to this task, for the Operations tree. */
	public List<TaskLabel> getDescriptionLabels() {
		List<TaskLabel> labels = new ArrayList<>();
		for (StyledString line : getDescriptions()) {
			labels.add(new TaskLabel(this, line));
		}
		return labels;
	}

	/** The label, followed by the progress when {@link ProgressOption#ADD_PROGRESS_AT_END} is set. */
	public StyledString getLabel() {
		// Copies the stored label before appending, so the progress text never builds up on it
		// across calls.
		StyledString base = label == null ? new StyledString(title) : new StyledString().append(label);
		if (options.contains(ProgressOption.ADD_PROGRESS_AT_END)) {
			base.append(" ").append(getProgressText(), StyledString.COUNTER_STYLER);
		}
		return base;
	}

	public void setLabel(StyledString label) {
		this.label = label;
		notifyUpdated();
	}

	/**
	 * The progress as text: "" while indeterminate, "40%" with
	 * {@link ProgressOption#SHOW_PROGRESS_PERCENTAGE_ONLY}, else "40 / 100 (40%)".
	 */
	public String getProgressText() {
		// An unknown total gives no numbers, or "100%" once done; otherwise, 40 of 100 gives a
		// percent of round(0.4 × 100) = 40.
		if (options.contains(ProgressOption.INDETERMINATE_PROGRESS) || totalWork <= 0) {
			return state == TaskState.DONE ? "100%" : "";
		}
		int percent = (int) Math.round(getProgress() * 100);
		if (options.contains(ProgressOption.SHOW_PROGRESS_PERCENTAGE_ONLY)) {
			return percent + "%";
		}
		return worked + " / " + totalWork + " (" + percent + "%)";
	}

	private static String formatDuration(Duration d) {
		// Whole seconds only: 75 s gives "1 min 15 s", and 3725 s gives "1 h 2 min" with the
		// seconds dropped.
		long s = d.getSeconds();
		if (s < 60) {
			return s + " s";
		}
		if (s < 3600) {
			return (s / 60) + " min " + (s % 60) + " s";
		}
		return (s / 3600) + " h " + ((s % 3600) / 60) + " min";
	}

	// ------------------------------------------------------------------ state

	/** Work done as a fraction between 0 and 1; 0 when the total is unknown. */
	public double getProgress() {
		int total = totalWork;
		// A DONE task with an unknown total reports 1, so a finished bar shows as full.
		return total <= 0 ? (state == TaskState.DONE ? 1 : 0) : Math.min(1.0, (double) worked / total);
	}

	public int getWorked() {
		return worked;
	}

	public int getTotalWork() {
		return totalWork;
	}

	public TaskState getState() {
		return state;
	}

	/** Done or failed. */
	public boolean isFinished() {
		TaskState s = state;
		return s == TaskState.DONE || s == TaskState.ERROR;
	}

	public boolean isRunning() {
		return state == TaskState.RUNNING;
	}

	/** Whether {@link #stop()} was called; the work checks this and stops. */
	public boolean isCancelled() {
		return cancelled;
	}

	public boolean isCancellable() {
		return cancellable;
	}

	public boolean cancelsParent() {
		return cancelsParent;
	}

	public boolean failsChildrenOnCancel() {
		return failsChildrenOnCancel;
	}

	public ProgressTask getParent() {
		return parent;
	}

	/** The child steps, in the order they were created. */
	public List<ProgressTask> getChildren() {
		// List.copyOf gives an immutable snapshot that later children don't change.
		return List.copyOf(children);
	}

	public TaskOwner getOwner() {
		return owner;
	}

	public Set<ProgressOption> getOptions() {
		return Collections.unmodifiableSet(options);
	}

	/** The closing message ("Done", or why the task failed). */
	public String getMessage() {
		return message;
	}

	/** Why the task failed, or null. */
	public Throwable getError() {
		return error;
	}

	public Duration getTimeout() {
		return timeout;
	}

	/** Time from start to finish, or to now while running; zero before the start. */
	public Duration getElapsed() {
		Instant start = startedAt;
		if (start == null) {
			return Duration.ZERO;
		}
		Instant end = finishedAt;
		return Duration.between(start, end == null ? Instant.now() : end);
	}

	/** The file the task wrote, or null. */
	public Path getOutputFile() {
		return outputFile;
	}

	public void setOutputFile(Path outputFile) {
		this.outputFile = outputFile;
	}

	/**
	 * The operation this task belongs to: the top-level task above it, or itself when it has no
	 * parent.
	 */
	public ProgressTask getTask() {
		ProgressTask top = this;
		// Follows parent links up to the root, so a step of a step returns the top-level
		// operation.
		while (top.parent != null) {
			top = top.parent;
		}
		return top;
	}

	/**
	 * What "Reveal in file explorer" does for this task: the action set with
	 * {@link #setAction(ThrowingRunnable)}, else showing the output file in the file browser, else null.
	 */
	public ThrowingRunnable getAction() {
		ThrowingRunnable set = action;
		if (set != null) {
			return set;
		}
		Path file = outputFile;
		if (file == null) {
			return null;
		}
		// Built anew on each call from the current output file.
		return t3.utils.widgets.DesktopActions.revealFile(file);
	}

	/** Sets what "Reveal in file explorer" does for this task. */
	public void setAction(ThrowingRunnable action) {
		this.action = action;
	}

	/** The icon for the task's state. */
	public Image getIcon() {
		switch (state) {
		case DONE:
			return IconFactory.get(IconName.Success);
		case ERROR:
			return IconFactory.get(IconName.Warning);
		case RUNNING:
			return IconFactory.get(IconName.ProgressDotGreen);
		// PENDING and WAITING share the grey dot.
		default:
			return IconFactory.get(IconName.ProgressDotGrey);
		}
	}

	@Override
	public String toString() {
		return "ProgressTask[" + title + ", " + state + ", " + getProgressText() + "]";
	}
}
